package com.bytedance.article.common.analytics;

import android.content.Context;

/**
 * The device id that the device registration stored (preferences "applog_stats"), "" before it.
 */
public class DeviceIdentity {

    public static String getDeviceId(Context context) {
        // Reads the preference on every call, so an id stored later shows up without restarting.
        return context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE).getString("device_id", "");
    }
}
