/*
 * Holds a login or register response, with state and msg as text. GameSDK.login's success path and
 * the example game both call getData() without a null check.
 */
package com.game.sdk.http.response;

import com.game.sdk.entity.LoginBean;

/**
 * 登录/注册响应：state "1" 为成功，data 为登录信息
 */
public class LoginResponse {
    private String state;
    private String msg;
    private LoginBean data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LoginBean getData() {
        return data;
    }

    public void setData(LoginBean data) {
        this.data = data;
    }
}
