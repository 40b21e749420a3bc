package com.bytedance.frameworks.core.logstore.internal.a;

import android.util.Log;

import com.bytedance.frameworks.core.logstore.internal.core.Appender;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

/**
 * Stand-in for the vendor log store's logcat appender: each event to android.util.Log at its
 * level, under its logger name as the tag.
 */
public class d implements Appender {
    @Override
    public void append(LogEvent event) {
        Log.println(event.level, event.getLoggerName(), String.valueOf(event.getMessage()));
    }
}
