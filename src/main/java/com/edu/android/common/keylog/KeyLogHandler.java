package com.edu.android.common.keylog;

/**
 * KeyLogUtil's handler once the key log is set up: each line goes to MonitorLogger (its file and
 * logcat) at the level of its type (1 info, 2 warn, 3 verbose, 4 error, else debug), under its tag.
 */
public class KeyLogHandler implements KeyLogUtil.LogHandler {
    @Override
    public void log(String msg, int type) {
        // Lines without a tag go under "KeyLog".
        logWithTag("KeyLog", msg, type);
    }

    @Override
    public void logWithTag(String tag, String msg, int level) {
        int priority;
        switch (level) {
            case 1:
                priority = android.util.Log.INFO;
                break;
            case 2:
                priority = android.util.Log.WARN;
                break;
            case 3:
                priority = android.util.Log.VERBOSE;
                break;
            case 4:
                priority = android.util.Log.ERROR;
                break;
            // Type 0, 5 and any other value log at DEBUG.
            default:
                priority = android.util.Log.DEBUG;
                break;
        }
        MonitorLogger.logWithLevel(priority, tag, msg);
    }
}
