package com.bytedance.common.utility;

/**
 * Stand-in for the vendor SDK's short-named logger (another version of {@link Logger}): a() is
 * isDebug, a(int) sets the level, a/b/d/e(tag, msg) log at verbose/debug/warn/error, b(msg) at
 * debug, c(msg) at debug and c(tag, msg) and c(tag, msg, t) at info.
 */
public class h {
    public static boolean a() {
        return Logger.isDebug();
    }

    public static void a(int level) {
        Logger.setLogLevel(level);
    }

    public static void a(String tag, String msg) {
        Logger.v(tag, msg);
    }

    public static void b(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void b(String msg) {
        Logger.d("Logger", msg);
    }

    public static void c(String msg) {
        Logger.d("Logger", msg);
    }

    public static void c(String tag, String msg, Throwable t) {
        Logger.i(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Logger.i(tag, msg, null);
    }
}
