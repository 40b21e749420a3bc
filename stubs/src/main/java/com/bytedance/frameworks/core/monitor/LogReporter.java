package com.bytedance.frameworks.core.monitor;

import android.util.Log;

import com.bytedance.frameworks.core.monitor.model.LogFetchRequest;
import com.bytedance.frameworks.core.upload.MonitorRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor SDK's monitor reporter. Every entry (a JSON object) is written to logcat
 * (tag "LogReporter"); a forced one, that the monitor's sampling allows, is also handed to the
 * upload gate "monitor" (MonitorRegistry), whose queue uploads it. Counters and timers become
 * entries {log_type, service, metric: value, timestamp}. Fetch requests for local logs are logged:
 * this stand-in keeps no local log.
 */
public class LogReporter {
    private static final String TAG = "LogReporter";

    public void logData(String type, String service, String json, boolean force) {
        report(json, force);
    }

    public void logEvent(String type, String json, boolean force) {
        report(json, force);
    }

    public void logCounter(String service, String type, String metric, float value, boolean force) {
        report(metricEntry(type, service, metric, value), force);
    }

    public void logCounterAlways(String service, String type, String metric, float value, boolean force) {
        report(metricEntry(type, service, metric, value), force);
    }

    public void logServiceTimer(String service, String metric, float value, boolean force) {
        report(metricEntry("timer", service, metric, value), force);
    }

    public void logTimerMetric(String service, String type, String metric, float value, boolean force) {
        report(metricEntry(type, service, metric, value), force);
    }

    public void submit(LogFetchRequest request) {
        Log.i(TAG, "log fetch " + request.begin + ".." + request.end + " " + request.types);
    }

    private static String metricEntry(String type, String service, String metric, float value) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("log_type", type);
            entry.put("service", service);
            entry.put(metric, value);
            entry.put("timestamp", System.currentTimeMillis());
            return entry.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static void report(String json, boolean force) {
        if (json == null) {
            return;
        }
        Log.i(TAG, json);
        if (force) {
            MonitorRegistry.isMonitorAllowed(json);
        }
    }
}
