/*
 * Debug-only logging for the bridge: messages reach Logcat under the tag JsBridgeDebug only while
 * the shared DebugConfig reports debug mode, and are dropped otherwise.
 */
package com.apkfuns.jsbridge;

import android.util.Log;

class JsBridgeLog {
    private static DebugConfig debugConfig = DebugConfig.getInstance();


    public static void logDebug(String msg) {
        if (debugConfig.isDebug()) {
            Log.d("JsBridgeDebug", msg);
        }
    }

    public static void logError(String msg, Throwable throwable) {
        if (debugConfig.isDebug()) {
            Log.e("JsBridgeDebug", msg, throwable);
        }
    }
}
