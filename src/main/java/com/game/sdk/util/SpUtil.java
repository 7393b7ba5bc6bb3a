/*
 * Reads and writes strings in its own preferences file, separate from SharedPreferenceUtil's. A
 * missing key reads as an empty string, and saves are applied asynchronously.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * 字符串的 SharedPreferences 存取
 */
public class SpUtil {

    private static final String NAME = "game_sdk_data";

    /** 没有时返回 "" */
    public static String getData(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
