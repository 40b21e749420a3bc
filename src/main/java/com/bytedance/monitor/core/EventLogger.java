/*
 * Routes monitoring events to the LogReporter held by the MonitorManager singleton, or queues them
 * when no manager exists yet. Each public entry point first checks MonitorManager.getInstance():
 * if it is null, the arguments are wrapped in one of HttpStatusException's nested event objects
 * and submitted to HttpStatusException.getInstance(). Otherwise the event is reported at once,
 * usually as a JSON payload stamped with log_type, a timestamp and the session id when one is set.
 * shouldLog, shouldReport and shouldSample ask the manager's allow checks whether a payload is
 * forced, and some paths also send when local monitoring is enabled. Once the reporter has been
 * called, the static listener, if set, gets a callback, and failures inside the logging paths are
 * caught and dropped.
 */
package com.bytedance.monitor.core;

import android.text.TextUtils;

import com.bytedance.frameworks.core.monitor.LogReporter;

import org.json.JSONObject;

public class EventLogger {

    // optional observer, notified after each event has been handed to the reporter
    private static MonitorListener sListener;

    /**
     * With no manager, the arguments are queued as a PendingApiCall tagged "api_all". Otherwise
     * they go straight to reportApiAll with no allow check here, and the listener then gets the
     * same values.
     */
    public static void logApi(long receiveSize, long sendSize, String uid, String contentType, String url, int responseCode, JSONObject mappingValue) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.PendingApiCall("api_all", receiveSize, sendSize, uid, contentType, url, responseCode, mappingValue));
            } else {
                getMonitor().reportApiAll(receiveSize, sendSize, uid, contentType, url, responseCode, mappingValue);
                if (sListener != null) {
                    sListener.onApiEvent(receiveSize, sendSize, uid, contentType, url, responseCode, mappingValue);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Same split as logApi, but the queued call is tagged "api_error" and the direct path uses
     * reportApiError.
     */
    public static void logApiError(long success, long status, String error, String contentType, String url, int retType, JSONObject httpReqInfo) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.PendingApiCall("api_error", success, status, error, contentType, url, retType, httpReqInfo));
            } else {
                getMonitor().reportApiError(success, status, error, contentType, url, retType, httpReqInfo);
                if (sListener != null) {
                    sListener.onApiErrorEvent(success, status, error, contentType, url, retType, httpReqInfo);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reports a status with no value object, so logServiceInternal writes a null "value".
     */
    public static void logService(String service, int status, JSONObject values) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.ServiceEvent(service, status, null, values));
            } else {
                logServiceInternal(service, status, null, values);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Status is fixed at 0. The null-or-empty value filter applies only on the direct path; a
     * queued ServiceEvent keeps the value as given, even if it is empty.
     */
    public static void logServiceWithValue(String service, JSONObject value, JSONObject extra) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.ServiceEvent(service, 0, value, extra));
            } else {
                if (value != null && value.length() > 0) {
                    logServiceInternal(service, 0, value, extra);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void logServiceStatus(String service, int status, JSONObject value, JSONObject extra) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.ServiceEvent(service, status, value, extra));
            } else {
                logServiceInternal(service, status, value, extra);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Passes an empty metric, so shouldSample("") is false and forcing depends only on
     * shouldReport(service).
     */
    public static void logPerformance(String service, JSONObject metrics, JSONObject categories, JSONObject inst) {
        logPerformanceDetail(service, "", metrics, categories, inst);
    }

    public static void logPerformanceDetail(String service, String metric, JSONObject metrics, JSONObject categories, JSONObject inst) {
        // A null metrics object is dropped before the queue check, so it is never queued either.
        if (metrics == null) {
            return;
        }

        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.PerformanceEvent(service, metric, metrics, categories, inst));
            } else {
                // The caller's inst object is filled in place, so it keeps the service, log_type,
                // timestamp and extra_* keys after the call.
                if (inst == null) {
                    inst = new JSONObject();
                }

                inst.put("service", service);
                inst.put("log_type", "performance_monitor");
                inst.put("timestamp", System.currentTimeMillis());
                if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                    inst.put("session_id", MonitorManager.getInstance().getSessionId());
                }

                inst.put("extra_values", metrics);

                // Only the "start" service gets start_mode from getVersionState(), creating
                // categories if the caller passed null.
                if (TextUtils.equals("start", service)) {
                    if (categories == null) {
                        categories = new JSONObject();
                    }

                    categories.put("start_mode", getMonitor().getVersionState());
                }

                inst.put("extra_status", categories);

                if (getReporter() != null) {
                    // Forced when the service is allowed or the metric is allowed. For example,
                    // shouldReport("start") false and shouldSample("cold") true gives isForce
                    // true. The data is sent whenever a reporter exists; the flag only marks it as
                    // forced.
                    boolean isForce = shouldReport(service) || shouldSample(metric);
                    getReporter().logData("performance_monitor", service, inst.toString(), isForce);
                }

                // The listener receives categories after start_mode has been added, including an
                // object created here.
                if (sListener != null) {
                    sListener.onPerformanceEvent(service, metric, metrics, categories, inst);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 用户行为记录
     */
    public static void logUiAction(String action, String page, JSONObject extra) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.UiActionEvent(action, page, extra));
            } else {
                // A new object is built, so the caller's extra is not changed; it is nested under
                // "context".
                JSONObject json = new JSONObject();
                json.put("log_type", "ui_action");
                json.put("timestamp", System.currentTimeMillis());
                if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                    json.put("session_id", MonitorManager.getInstance().getSessionId());
                }

                json.put("action", action);
                json.put("page", page);
                json.put("context", extra);

                if (getReporter() != null) {
                    boolean isForce = shouldLog("ui_action");
                    getReporter().logEvent("ui_action", json.toString(), isForce);
                }

                if (sListener != null) {
                    sListener.onCommonLogEvent("ui_action", json);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends only when the service passes shouldSample or local monitoring is on, and the force
     * flag is the sample result alone. A queued CounterEvent carries false and the "counter" kind.
     */
    @Deprecated
    public static void recordCounter(String serviceName, String metric, float value) {
        try {

            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CounterEvent(serviceName, metric, value, false, "counter"));
            } else {
                if (getReporter() == null) {
                    return;
                }

                if (shouldSample(serviceName) || getMonitor().isLocalMonitorEnabled()) {
                    getReporter().logCounter(serviceName, "service_monitor", metric, value, shouldSample(serviceName));
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * logCounterAlways runs only for sampled services, always forced. The service_monitor metric
     * is logged whether or not the service is sampled, and no listener callback is made.
     */
    @Deprecated
    public static void recordCounterAlways(String serviceName, String metric, float value) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CounterEvent(serviceName, metric, value, true, "counter"));
            } else {
                if (getReporter() == null) {
                    return;
                }

                if (shouldSample(serviceName)) {
                    getReporter().logCounterAlways(serviceName, "service_monitor", metric, value, true);
                }

                logServiceMetric(serviceName, "service_monitor", metric, value);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Decides sampling once and hands it to reportTimer. The queued event is marked true with the
     * "timer" kind.
     */
    @Deprecated
    public static void recordTimer(String serviceName, String metric, float value) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CounterEvent(serviceName, metric, value, true, "timer"));
            } else {
                if (getReporter() == null) {
                    return;
                }

                reportTimer(serviceName, metric, value, shouldSample(serviceName));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Receives the sample decision from its caller rather than computing it. The direct timer call
     * happens only when inSample is true, while the page_load service metric is logged either way.
     */
    protected static void reportTimer(String serviceName, String metric, float value, boolean inSample) {
        try {

            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CounterEvent(serviceName, metric, value, true, "timer"));
            } else {
                if (getReporter() == null) {
                    return;
                }

                if (inSample) {
                    getReporter().logServiceTimer(serviceName, metric, value, inSample);
                }

                // service monitor
                logServiceMetric(serviceName, "page_load", metric, value);

                if (sListener != null) {
                    // The service name is passed as the listener's first argument and the metric
                    // as its second.
                    sListener.onCounterEvent(serviceName, metric, value);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A queued event here is marked false, unlike recordTimer's true.
     */
    @Deprecated
    public static void recordTimerMetric(String serviceName, String metric, float value) {
        try {

            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CounterEvent(serviceName, metric, value, false, "timer"));
            } else {
                if (getReporter() == null) {
                    return;
                }

                boolean isShouldSample = shouldSample(serviceName);
                if (isShouldSample) {
                    getReporter().logTimerMetric(serviceName, "service_monitor", metric, value, true);
                }

                // The image_load_time metric is filed as image_monitor, any other as
                // service_monitor. For example, service "feed" with "image_load_time" gives
                // service "image_monitor_feed" in logServiceMetric.
                logServiceMetric(serviceName, TextUtils.equals(metric, "image_load_time") ? "image_monitor" : "service_monitor", metric, value);

                if (sListener != null) {
                    sListener.onCounterAlwaysEvent(serviceName, metric, value);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A null jsonObject is still queued when no manager exists; the direct path returns on null.
     */
    public static void logCommon(String logType, JSONObject jsonObject) {
        try {
            if (getMonitor() == null) {
                HttpStatusException.getInstance().submit(new HttpStatusException.CommonLogEvent(logType, jsonObject));
            } else {
                if (jsonObject == null) {
                    return;
                }

                // These keys are written into the caller's object, replacing any existing
                // log_type, network_type or timestamp.
                jsonObject.put("log_type", logType);
                jsonObject.put("network_type", getNetworkType());
                jsonObject.put("timestamp", System.currentTimeMillis());
                if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                    jsonObject.put("session_id", MonitorManager.getInstance().getSessionId());
                }

                if (getReporter() != null) {
                    String inst = "common_log";
                    // block_monitor events use "block_monitor" as both type and service name in
                    // logData; every other log type is filed under "common_log".
                    if (TextUtils.equals(logType, "block_monitor")) {
                        inst = "block_monitor";
                    }

                    // Sent when the type is allowed or local monitoring is on, and forced only
                    // when the type is allowed.
                    if (shouldLog(logType) || getMonitor().isLocalMonitorEnabled()) {
                        getReporter().logData(inst, inst, jsonObject.toString(), shouldLog(logType));
                    }
                }

                if (sListener != null) {
                    // The listener always receives "common_log" as the type, whatever logType was.
                    sListener.onCommonLogEvent("common_log", jsonObject);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * service_monitor
     */
    protected static void logServiceMetric(String key, String logType, String metric, float value) {
        // The service name is logType + "_" + key. For example, "page_load" and "feed" give
        // "page_load_feed", and the single metric sits in a nested "value" object. There is no
        // queue path: with no manager the reporter is null and the method returns.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("log_type", "service_monitor");
            jsonObject.put("service", logType + "_" + key);
            jsonObject.put("status", 0);
            jsonObject.put("network_type", getNetworkType());

            JSONObject subJson = new JSONObject();
            subJson.put(metric, value);
            jsonObject.put("value", subJson);
            jsonObject.put("timestamp", System.currentTimeMillis());
            if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                jsonObject.put("session_id", MonitorManager.getInstance().getSessionId());
            }

            if (getReporter() == null) {
                return;
            }

            // Sent only when local monitoring is enabled, and never forced.
            if (getMonitor().isLocalMonitorEnabled()) {
                getReporter().logData("service_monitor", logType, jsonObject.toString(), false);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Fills the caller's extra in place, or a new object when it is null, with the status, value
     * and network fields before sending.
     */
    private static void logServiceInternal(String service, int status, JSONObject value, JSONObject extra) {
        try {

            if (extra == null) {
                extra = new JSONObject();
            }

            extra.put("log_type", "service_monitor");
            extra.put("service", service);
            extra.put("status", status);
            extra.put("network_type", getNetworkType());
            extra.put("value", value);
            extra.put("timestamp", System.currentTimeMillis());
            if (MonitorManager.getInstance() != null && !TextUtils.isEmpty(MonitorManager.getInstance().getSessionId())) {
                extra.put("session_id", MonitorManager.getInstance().getSessionId());
            }

            // Sent when the service is allowed or local monitoring is on, and forced only when the
            // service is allowed. The listener below is notified even if nothing was sent.
            if (getReporter() != null && (shouldReport(service) || getMonitor().isLocalMonitorEnabled())) {
                getReporter().logEvent("service_monitor", extra.toString(), shouldReport(service));
            }

            if (sListener != null) {
                sListener.onCommonLogEvent("service", extra);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Without a manager the foreground state is not queued; it is simply dropped.
     */
    public static void setForeground(boolean foreground) {

        if (getMonitor() != null) {
            getMonitor().setForegroundState(foreground);
        }

    }

    /**
     * An empty type or a missing manager gives false, so callers treat the type as not allowed.
     */
    public static boolean shouldLog(String logType) {
        if (TextUtils.isEmpty(logType) || getMonitor() == null) {
            return false;
        }
        return getMonitor().isLogTypeAllowed(logType);
    }

    public static boolean shouldReport(String serviceName) {
        if (TextUtils.isEmpty(serviceName) || getMonitor() == null) {
            return false;
        }

        return getMonitor().isServiceAllowed(serviceName);
    }

    /**
     * Despite the parameter name, callers pass both service names and metric names here.
     */
    public static boolean shouldSample(String metric) {
        if (TextUtils.isEmpty(metric) || getMonitor() == null) {
            return false;
        }
        return getMonitor().isMetricTypeAllowed(metric);
    }

    // ============================================ 分界线 ============================================
    private static MonitorManager getMonitor() {
        return MonitorManager.getInstance();
    }

    private static LogReporter getReporter() {
        // Null whenever the manager is absent, so the direct paths' reporter checks also guard
        // later getMonitor() calls.
        return getMonitor() != null ? getMonitor().getReporter() : null;
    }

    private static int getNetworkType() {
        // 0 is reported as the network type when no manager exists.
        return getMonitor() != null ? getMonitor().getNetworkType() : 0;
    }

    // ============================================ 外部需要的接口 ============================================
    public interface MonitorListener {

        /**
         * reportTimer calls this with the service name first and the metric second.
         */
        void onCounterEvent(String metric, String type, float value);

        void onApiEvent(long receiveSize, long sendSize, String uid, String contentType, String url, int responseCode, JSONObject mappingValue);

        /**
         * The type argument is "ui_action", "common_log" or "service", depending on which method
         * calls it.
         */
        void onCommonLogEvent(String logType, JSONObject jsonObject);

        /**
         * Called only from recordTimerMetric, with the service name first.
         */
        void onCounterAlwaysEvent(String metric, String type, float value);

        /**
         * Called from logPerformanceDetail with the filled inst object as its last argument.
         */
        void onPerformanceEvent(String service, String metric, JSONObject metricObject, JSONObject categoryObject, JSONObject extraObject);

        void onApiErrorEvent(long success, long status, String error, String contentType, String url, int retType, JSONObject httpReqInfo);
    }
}
