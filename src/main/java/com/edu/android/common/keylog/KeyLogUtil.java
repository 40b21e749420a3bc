/*
 * Routes key log messages either to a handler installed through setLogger or, while none is
 * installed, to one of five static calls on h chosen by an integer level. The handler is one
 * static field shared by all callers, so installing it redirects every later call from both log
 * and logWithTag, and setLogger(null) brings the fallback back.
 */
package com.edu.android.common.keylog;

import com.bytedance.common.utility.h;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KeyLogUtil {

    private static KeyLogUtil.LogHandler logger = null;

    public KeyLogUtil() {
    }

    public static void log(String msg) {
        // Level 5 is not one of the four explicit cases, so in the fallback it takes the default
        // route to h.b.
        log(msg, 5);
    }

    public static void log(String msg, int type) {
        if(logger != null) {
            logger.log(msg, type);
        } else {
            // Levels 1 to 4 each map to their own call; any other value, such as 0 or 5, falls to
            // h.b with the fixed tag KeyLog.
            switch(type) {
                case 1:
                    h.c("KeyLog", msg);
                    break;
                case 2:
                    h.d("KeyLog", msg);
                    break;
                case 3:
                    h.a("KeyLog", msg);
                    break;
                case 4:
                    h.e("KeyLog", msg);
                    break;
                default:
                    h.b("KeyLog", msg);
                    break;
            }
        }

    }

    public static void logWithTag(String tag, String msg) {
        logWithTag(tag, msg, 5);
    }

    public static void logWithTag(String tag, String msg, int level) {
        if(logger != null) {
            logger.logWithTag(tag, msg, level);
        } else {
            // Same level mapping as log, but with the caller's tag.
            switch(level) {
                case 1:
                    h.c(tag, msg);
                    break;
                case 2:
                    h.d(tag, msg);
                    break;
                case 3:
                    h.a(tag, msg);
                    break;
                case 4:
                    h.e(tag, msg);
                    break;
                default:
                    h.b(tag, msg);
                    break;
            }
        }

    }

    public static void setLogger(KeyLogUtil.LogHandler logger) {
        KeyLogUtil.logger = logger;
    }

    public interface LogHandler {
        void log(String msg, int type);

        void logWithTag(String tag, String msg, int level);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType {
    }
}
