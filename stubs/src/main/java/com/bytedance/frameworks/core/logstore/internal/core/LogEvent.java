package com.bytedance.frameworks.core.logstore.internal.core;

/**
 * Stand-in for the vendor log store's event: one message of a logger (its name, the tag) at a time
 * (milliseconds), with a level (android.util.Log's priorities). A logger's pooled events are made
 * empty, filled for each message and released once every appender has had them.
 */
public class LogEvent {
    private static final long START_TIME = System.currentTimeMillis();

    public long timeStamp;
    public int level;
    protected String loggerName;
    protected String message;

    public LogEvent() {
    }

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

    /** Told when every appender has had the event. */
    public void release() {
    }
}
