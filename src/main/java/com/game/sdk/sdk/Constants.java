/*
 * Shared SDK constants. StatisticsManager uses CHANNEL and AD_PARAM as keys for both
 * SharedPreferences and manifest meta-data lookups.
 */
package com.game.sdk.sdk;

public interface Constants {

    //服务器URL
    public static final String URL = "";

    /**
     * 接口签名所需要使用的KEY
     */
    public static final String KEY = "";

    /**
     * HTTP请求所使用的APPID
     */
    public static final String APP_ID = "app_id";

    /**
     * SDK渠道参数
     */
    public static final String CHANNEL = "channel";

    /**
     * 操作渠道参数
     */
    public static final String AD_PARAM = "ad_param";
    public static final String ISFIRST = "isfirst";

    public static final boolean DEBUG = false;
}
