package com.bytedance.common.utility;

import android.content.Context;

/** Stand-in for the vendor SDK's Wi-Fi check (a plain-named twin of {@link j}). */
public class NetworkChecker {
    public static boolean isWifi(Context context) {
        return j.e(context) == j.a_2.WIFI;
    }
}
