/*
 * Returns a device id string from one shared instance. It tries the telephony device id first and
 * falls back to ANDROID_ID.
 */
package com.game.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备标识
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** 能读到设备号就用设备号, 否则用 ANDROID_ID; 都没有时返回 "" */
    public String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, such as a missing permission or a null service, is swallowed so
            // that the fallback below is still tried.
            id = tm.getDeviceId();
        } catch (Exception e) {
            // 没有权限或没有电话模块
        }
        // Both null and empty count as unavailable.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Callers never get null; they get an empty string only when neither source gave a value.
        return id == null ? "" : id;
    }
}
