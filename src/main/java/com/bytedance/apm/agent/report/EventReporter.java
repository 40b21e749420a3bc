/*
 * Forwards analytics events to EventLogger through static helpers. UI actions go to logUiAction
 * and performance data goes to logPerformance. reportDuration wraps a start and end time into a
 * metrics object under the fixed tag "start".
 */
package com.bytedance.apm.agent.report;

import com.bytedance.monitor.core.EventLogger;

import org.json.JSONObject;

public class EventReporter {

    public static void reportEvent(String tag, String event, JSONObject data) {
        EventLogger.logUiAction(tag, event, data);
    }

    public static void reportEventWithExtras(String tag, JSONObject data, JSONObject extra, JSONObject metrics) {
        EventLogger.logPerformance(tag, data, extra, metrics);
    }

    /**
     * Any exception from building the metrics or from logging is printed and swallowed, so callers
     * never see a failure.
     */
    public static void reportDuration(JSONObject jsonObject, long start, long end) {
        try {
            JSONObject metrics = new JSONObject();
            metrics.put("begin_time", start);
            metrics.put("end_time", end);
            EventLogger.logPerformance("start", jsonObject, null, metrics);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
