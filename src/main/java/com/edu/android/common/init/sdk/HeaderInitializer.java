package com.edu.android.common.init.sdk;

import com.ss.android.common.analytics.AnalyticsUtils;

import org.json.JSONObject;

/**
 * Sends the push SDK's header events (the state of each push channel, see PushDependencyImpl) to
 * the app's event analytics.
 */
public class HeaderInitializer {
    /**
     * A plain pass-through: the log type becomes the event name, and params are sent as given.
     */
    public static void sendHeaderEvent(String logType, JSONObject params) {
        AnalyticsUtils.onEvent(logType, params);
    }
}
