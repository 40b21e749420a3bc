/*
 * Singleton that forwards analytics events: report converts the parameter map to a JSONObject and
 * passes it, with the event name, to AnalyticsUtils.onEvent.
 */
package com.android.ttcjpaysdk.common;

import com.ss.android.common.analytics.AnalyticsUtils;

import java.util.Map;

import org.json.JSONObject;

public class EventTracker {

    /**
     * The holder class is loaded on the first getInstance(), so the class loader creates the
     * single instance lazily and thread-safely.
     */
    private static class InstanceHolder{
        private static EventTracker instance = new EventTracker();
    }

    private EventTracker(){

    }

    public static EventTracker getInstance(){
        return InstanceHolder.instance;
    }

    public void report(String event, Map<String, String> params){
        AnalyticsUtils.onEvent(event, toJson(params));
    }

    public JSONObject toJson(Map<String, String> paramsMap){
        return new JSONObject(paramsMap);
    }
}
