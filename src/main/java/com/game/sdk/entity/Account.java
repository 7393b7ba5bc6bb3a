/*
 * Holds a saved login's user name and password, set once in the constructor; nothing in the class
 * changes type from its empty default.
 */
package com.game.sdk.entity;

/**
 * 本地保存的登录账号
 */
public class Account {
    private String userName;
    private String password;
    /**
     * 登录方式，普通账号为 ""
     */
    private String type = "";

    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }
}
