package com.bytedance.common.utility;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the vendor SDK's proxy ("agency") check: a(context) is true when an HTTP proxy is
 * configured for this process (the http.proxyHost / https.proxyHost system properties).
 */
public class c_2 {
    public static boolean a(Context context) {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }
}
