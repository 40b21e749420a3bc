package com.bytedance.log.local.upload;

import android.util.Log;

/**
 * Stand-in for the vendor's local log upload SDK: init() is where the SDK would gather the app's
 * local logs and upload them; here it receives the call and logs it (tag "LocalLogInitializer"),
 * so a run can read back that it came.
 */
public class LocalLogInitializer {
    private static final String TAG = "LocalLogInitializer";

    public static void init() {
        Log.i(TAG, "local log upload requested");
    }
}
