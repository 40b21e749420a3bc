package com.bytedance.a.a.a;

import com.bytedance.monitor.core.EventLogger;

import org.json.JSONObject;

/**
 * The vendor's obfuscated name of the APM monitor facade that the app calls (launch times, network
 * and lesson errors, page states): each call is handed on to com.bytedance.monitor.core.EventLogger,
 * the facade under its own name, which queues it before the monitor is started and reports it to
 * the collector after.
 */
public class f {

    public static void a(String service, JSONObject value, JSONObject extra) {
        EventLogger.logServiceWithValue(service, value, extra);
    }

    public static void a(String service, int status, JSONObject value) {
        EventLogger.logService(service, status, value);
    }

    public static void a(String service, int status, JSONObject value, JSONObject extra) {
        EventLogger.logServiceStatus(service, status, value, extra);
    }

    public static void a(String service, JSONObject value) {
        EventLogger.logCommon(service, value);
    }

    /** The app went to the background (true) or came to the foreground (false). */
    public static void a(boolean isBackground) {
        EventLogger.setForeground(!isBackground);
    }
}
