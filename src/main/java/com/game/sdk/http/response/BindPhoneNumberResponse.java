/*
 * Holds a response that carries only a state and a message, with no data object; both are kept as
 * text.
 */
package com.game.sdk.http.response;

/**
 * 只带状态和提示的响应：state "1" 为成功
 */
public class BindPhoneNumberResponse {
    private String state;
    private String msg;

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
}
