package com.bytedance.article.common.monitor.log;

import com.bytedance.frameworks.core.logstore.internal.core.LogDispatcher;

import org.json.JSONObject;

/**
 * Whether the log store takes log items (the config's "enabled", on by default) and its logger:
 * the log store's dispatcher, whose writer appends to each registered appender.
 */
public class LogSwitch {
    /**
     * Volatile because configure and the threads that check isEnabled may run on different
     * threads.
     */
    private static volatile boolean enabled = true;

    public static void configure(JSONObject config) {
        // A config without "enabled" turns logging back on rather than leaving the last value.
        enabled = config.optBoolean("enabled", true);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static LogDispatcher getLogger() {
        return LogDispatcher.getInstance();
    }
}
