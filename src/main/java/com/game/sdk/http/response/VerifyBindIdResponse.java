/*
 * Holds a real-name check response whose data object carries a single flag; state and msg are
 * text, as in the other responses.
 */
package com.game.sdk.http.response;

/**
 * 查询实名认证响应：data.real_auth 为 1 表示已实名
 */
public class VerifyBindIdResponse {
    private String state;
    private String msg;
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * An int, so a response without this field leaves it at 0, the same as an explicit 0.
         */
        private int real_auth;

        public int getReal_auth() {
            return real_auth;
        }

        public void setReal_auth(int real_auth) {
            this.real_auth = real_auth;
        }
    }
}
