/*
 * Reads device details from Build fields. getPUID derives a repeatable id from them.
 */
package com.game.sdk.util;

import android.os.Build;

import java.util.UUID;

/**
 * 设备信息
 */
public class DevicesUtil {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 由 Build 信息得到的伪唯一 id */
    public static String getPUID() {
        // Each digit is one Build string's length mod 10; for example, a 7-letter BRAND adds 7.
        // The same device gives the same id on every call.
        String shortId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        return new UUID(shortId.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
