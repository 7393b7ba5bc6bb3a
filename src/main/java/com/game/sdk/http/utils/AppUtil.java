/*
 * Reads one application meta-data value from the manifest as text.
 */
package com.game.sdk.http.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppUtil {

    /**
     * 读取 application 下的 meta-data，没有时返回 null
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns numeric or boolean values into text, so an integer 5 comes
                // back as "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is printed and ends in the same null as a missing key.
            e.printStackTrace();
        }
        return null;
    }
}
