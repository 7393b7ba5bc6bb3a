/*
 * Holds the platform endpoint URLs as mutable static strings, each formed by appending a fixed
 * path to one server base. The static initializer fills them from Constants.URL when the class is
 * first used. setServer can later point every endpoint at another server in one call. Code that
 * copied a URL before setServer keeps the old base.
 */
package com.game.sdk.util;

import com.game.sdk.sdk.Constants;

/**
 * 平台接口地址: every URL is built from one server base; setServer rebuilds them all.
 */
public class Constant {

    public static String SERVER;

    public static String INIT;//初始化
    public static String LOGIN;//账号登录
    public static String REGISTER;//一键注册(获取推荐账号)
    public static String REGISTER_PASSWORD;//账号注册
    public static String PHONE_LOGINCODE;//获取短信验证码
    public static String PHONE_LOGIN;//手机登录
    public static String FIND_PASSWORD;//找回密码
    public static String GET_IMAGE;//图片验证码
    public static String LOGOUT;//注销
    public static String BIND_ID;//实名认证
    public static String VERIFY_BIND_ID;//查询实名认证
    public static String BIND_PHONE;//绑定手机
    public static String BIND_PHONE_CODE;//绑定手机验证码
    public static String BIND_QUESTION;//修改密码(old_pwd/new_pwd)
    public static String MODIFY_PASSWORD;//修改密码(账号中心)
    public static String ENTER_DATA;//角色上报
    public static String PAY;//支付
    public static String CUSTOMER_SERVICE;//客服页面
    public static String AGREEMENT;//用户协议
    public static String SERVICE_STATE;//客服在线状态
    public static String GAME_GROUP;//游戏群

    static {
        // Runs once at class load, so every field is set before any other code reads it.
        setServer(Constants.URL);
    }

    /**
     * @param server 平台服务器, e.g. http://host:port
     */
    public static void setServer(String server) {
        // A null server becomes an empty base, so URLs become bare paths such as /sdk/init rather
        // than strings beginning with null.
        SERVER = server == null ? "" : server;
        INIT = SERVER + "/sdk/init";
        LOGIN = SERVER + "/sdk/login";
        REGISTER = SERVER + "/sdk/register";
        REGISTER_PASSWORD = SERVER + "/sdk/register_password";
        PHONE_LOGINCODE = SERVER + "/sdk/phone_code";
        PHONE_LOGIN = SERVER + "/sdk/phone_login";
        FIND_PASSWORD = SERVER + "/sdk/find_password";
        GET_IMAGE = SERVER + "/sdk/image_code";
        LOGOUT = SERVER + "/sdk/logout";
        BIND_ID = SERVER + "/sdk/bind_id";
        VERIFY_BIND_ID = SERVER + "/sdk/verify_bind_id";
        BIND_PHONE = SERVER + "/sdk/bind_phone";
        BIND_PHONE_CODE = SERVER + "/sdk/bind_phone_code";
        BIND_QUESTION = SERVER + "/sdk/change_password";
        MODIFY_PASSWORD = SERVER + "/sdk/modify_password";
        ENTER_DATA = SERVER + "/sdk/enter_data";
        PAY = SERVER + "/sdk/pay";
        CUSTOMER_SERVICE = SERVER + "/sdk/customer_service";
        AGREEMENT = SERVER + "/sdk/agreement";
        SERVICE_STATE = SERVER + "/sdk/service_state";
        // Unlike the others, this one ends with ?, so callers can append query parameters
        // directly.
        GAME_GROUP = SERVER + "/sdk/game_group?";
    }
}
