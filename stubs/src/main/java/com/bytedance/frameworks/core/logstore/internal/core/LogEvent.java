package com.bytedance.frameworks.core.logstore.internal.core;

/**
 * Stand-in for the vendor log store's event: one message of a logger at a time (milliseconds).
 */
public class LogEvent {
    private static final long START_TIME = System.currentTimeMillis();

    public final long timeStamp;
    private final String loggerName;
    private final String message;

    public LogEvent(String loggerName, long timeStamp, String message) {
        this.loggerName = loggerName;
        this.timeStamp = timeStamp;
        this.message = message;
    }

    /** When the log store was loaded. */
    public static long getStartTime() {
        return START_TIME;
    }

    public String getMessage() {
        return message;
    }

    public String getLoggerName() {
        return loggerName;
    }
}
