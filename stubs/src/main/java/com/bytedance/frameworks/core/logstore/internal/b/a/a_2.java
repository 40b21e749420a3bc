package com.bytedance.frameworks.core.logstore.internal.b.a;

import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

/**
 * Stand-in for the vendor log store's filter of an appender: the events it refuses are not written.
 */
public interface a_2 {
    boolean accept(LogEvent event);
}
