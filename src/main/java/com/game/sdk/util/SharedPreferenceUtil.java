/*
 * Stores and reads values in one private preferences file. The typed put or get is chosen from the
 * runtime type of the value or of the default. Boolean, Integer, Long and Float keep their types,
 * and anything else is stored by toString. Reading therefore needs a default of the same type as
 * the saved value.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取, 值的类型由传入的值决定
 */
public class SharedPreferenceUtil {

    private static final String NAME = "game_sdk_preference";

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as Double, are saved as their string form, and a null value is
            // passed on as null.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, but the next read in this process already sees the
        // new value.
        editor.apply();
    }

    /** 返回与 defValue 同类型的值 */
    public static Object getPreference(Context context, String key, Object defValue) {
        // Reading a key with a default whose type differs from the stored type makes
        // SharedPreferences throw ClassCastException.
        SharedPreferences sp = getSp(context);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A String default, a null default or any other type reads as a string. For example, a
        // Double default of 1.5 looks up a string with default "1.5".
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
