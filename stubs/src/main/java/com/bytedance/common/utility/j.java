package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the vendor SDK's network helper over ConnectivityManager: c(context) is "a network
 * is connected", e(context) the type of the active one.
 */
public class j {
    public enum a_2 {
        NONE, MOBILE, WIFI
    }

    private static NetworkInfo active(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean c(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static a_2 e(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return a_2.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? a_2.WIFI : a_2.MOBILE;
    }
}
