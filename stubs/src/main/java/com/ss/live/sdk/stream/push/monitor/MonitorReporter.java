package com.ss.live.sdk.stream.push.monitor;

import android.util.Log;

/**
 * Stand-in for the live SDK's monitor of the push's health (its success and failure rate): each
 * report goes to logcat (tag "LiveMonitor").
 */
public class MonitorReporter {
    public enum Source {
        LIVE_SDK
    }

    private final MonitorListener listener;

    public MonitorReporter(MonitorListener listener) {
        this.listener = listener;
    }

    public void reportSuccess(Source source, boolean hardEncode) {
        Log.i("LiveMonitor", source + " success, hard encode " + hardEncode);
    }

    public void reportFailure(Source source, int errorCode, String message, boolean hardEncode) {
        Log.w("LiveMonitor", source + " failure " + errorCode + (message == null ? "" : " " + message)
                + ", hard encode " + hardEncode);
    }
}
