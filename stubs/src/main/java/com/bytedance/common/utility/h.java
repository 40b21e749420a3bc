package com.bytedance.common.utility;

/**
 * Stand-in for the vendor SDK's short-named logger (another version of {@link Logger}): a() is
 * isDebug, a(level) sets the level, b(tag, msg) and c(msg) log at debug, e(tag, msg) at error.
 */
public class h {
    public static boolean a() {
        return Logger.isDebug();
    }

    public static void a(int level) {
        Logger.setLogLevel(level);
    }

    public static void b(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void c(String msg) {
        Logger.d("Logger", msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
