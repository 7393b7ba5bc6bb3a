/*
 * Keeps the channel and ad parameter used for statistics. The setters write them to
 * SharedPreferences under the Constants keys. The static getters read the stored value first and
 * fall back to the app's manifest meta-data under the same key when nothing usable is stored. Only
 * the setters need the singleton.
 */
package com.game.sdk.sdk;

import android.content.Context;

import com.game.sdk.http.utils.AppUtil;
import com.game.sdk.util.SharedPreferenceUtil;

/**
 * 数据统计类
 */
public class StatisticsManager {

    private static StatisticsManager statisticsManager;

    /**
     * Created lazily on the first call. The second null check inside the lock keeps two racing
     * threads from both making an instance.
     */
    public static StatisticsManager getInstance() {
        if (statisticsManager == null) {
            synchronized (StatisticsManager.class) {
                if (statisticsManager == null) {
                    statisticsManager = new StatisticsManager();
                }
            }
        }
        return statisticsManager;
    }

    /**
     * 强制设置渠道
     *
     * @param context
     * @param channel
     */
    public void setReferer(Context context, String channel) {

        SharedPreferenceUtil.savePreference(context, Constants.CHANNEL, channel);
    }


    /***
     * 得到渠道号,没有强制设置渠道的情况下从meta data中获取渠道号
     *
     * @param context
     * @return
     */
    public static String getReferer(Context context) {

        // The stored value wins, so a channel forced with setReferer overrides the manifest. A
        // null or empty stored value falls back to the meta-data value.
        String referer = (String) SharedPreferenceUtil.getPreference(context, Constants.CHANNEL, "");

        if (referer == null || referer.equals("")) {
            referer = AppUtil.getMetaValue(context, Constants.CHANNEL);
        }
        return referer;
    }

    /**
     * 获取操作渠道
     *
     * @param context
     * @return
     */
    public static String getAdParam(Context context) {
        String ad_param = (String) SharedPreferenceUtil.getPreference(context, Constants.AD_PARAM, "");
        if (ad_param == null || ad_param.equals("")) {
            ad_param = AppUtil.getMetaValue(context, Constants.AD_PARAM);
        }
        return ad_param;
    }

    /**
     * 设置操作渠道
     *
     * @param context
     * @param ad_param
     */
    public void setAdParam(Context context, String ad_param) {

        SharedPreferenceUtil.savePreference(context, Constants.AD_PARAM, ad_param);
    }

}
