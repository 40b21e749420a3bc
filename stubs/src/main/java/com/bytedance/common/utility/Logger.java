package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the vendor SDK's logger: writes to android.util.Log, filtered by a minimum level
 * (Log.VERBOSE .. Log.ASSERT; above ASSERT logs nothing).
 */
public class Logger {
    private static int level = Log.WARN;

    public static void setLogLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public static void logException(Throwable t) {
        if (level <= Log.ERROR) {
            Log.e("Logger", "exception", t);
        }
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg), t);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }
}
