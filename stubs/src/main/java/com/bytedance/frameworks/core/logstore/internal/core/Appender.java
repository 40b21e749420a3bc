package com.bytedance.frameworks.core.logstore.internal.core;

/**
 * Stand-in for the vendor log store's appender: where a logger's events go (a file, logcat).
 */
public interface Appender {
    void append(LogEvent event);
}
