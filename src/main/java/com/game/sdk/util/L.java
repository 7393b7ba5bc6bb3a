/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null".
 */
package com.game.sdk.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
