/*
 * Holds the data object of a login or register response. auth and phone are kept as text, and uid
 * and token are what GameSDK.login hands to the float menu.
 */
package com.game.sdk.entity;

/**
 * 登录返回的 data：auth/phone 为 "true" 表示已实名/已绑定手机
 */
public class LoginBean {
    private String uid;
    private String token;
    private String auth;
    private String phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
