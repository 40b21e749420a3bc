/*
 * Each nested event class captures the arguments of one EventLogger call and makes that call when
 * run, so logging can be put off as plain Runnables. submit appends under the instance lock, and
 * replay takes the list out under the lock and runs the events outside it in submission order. An
 * event submitted while a replay is running is not part of that pass; it waits in the list for a
 * later replay.
 */
package com.bytedance.monitor.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The queue of the events that EventLogger is given before MonitorManager is started (the name is
 * the one its callers use). MonitorManager.init replays them, in order, through EventLogger.
 */
public class HttpStatusException {
    /**
     * One queue for the process: callers and the replayer reach the same list only through
     * getInstance.
     */
    private static final HttpStatusException INSTANCE = new HttpStatusException();
    /**
     * Guarded by this object's monitor; duplicates are kept and each one runs.
     */
    private final List<Runnable> events = new ArrayList<>();

    public static HttpStatusException getInstance() {
        return INSTANCE;
    }

    /**
     * There is no limit on size, so events pile up until replay is called.
     */
    public synchronized void submit(Runnable event) {
        events.add(event);
    }

    void replay() {
        List<Runnable> pending;
        synchronized (this) {
            // Copying and clearing under the lock keeps submit from waiting on EventLogger. If an
            // event throws, the loop stops and the rest of the copy is lost, since the list is
            // already cleared.
            pending = new ArrayList<>(events);
            events.clear();
        }
        for (Runnable event : pending) {
            event.run();
        }
    }

    /** logApi ("api_all") or logApiError ("api_error"). */
    public static class PendingApiCall implements Runnable {
        private final String type;
        private final long first;
        private final long second;
        private final String text;
        private final String contentType;
        private final String url;
        private final int code;
        private final JSONObject extra;

        /**
         * The JSON object is held by reference, not copied, so changes the caller makes before
         * replay appear in the logged call; the other event classes hold theirs the same way.
         */
        public PendingApiCall(String type, long first, long second, String text, String contentType, String url,
                              int code, JSONObject extra) {
            this.type = type;
            this.first = first;
            this.second = second;
            this.text = text;
            this.contentType = contentType;
            this.url = url;
            this.code = code;
            this.extra = extra;
        }

        @Override
        public void run() {
            // Any type except exactly "api_error", null included, goes to logApi.
            if ("api_error".equals(type)) {
                EventLogger.logApiError(first, second, text, contentType, url, code, extra);
            } else {
                EventLogger.logApi(first, second, text, contentType, url, code, extra);
            }
        }
    }

    public static class ServiceEvent implements Runnable {
        private final String service;
        private final int status;
        private final JSONObject value;
        private final JSONObject extra;

        public ServiceEvent(String service, int status, JSONObject value, JSONObject extra) {
            this.service = service;
            this.status = status;
            this.value = value;
            this.extra = extra;
        }

        @Override
        public void run() {
            EventLogger.logServiceStatus(service, status, value, extra);
        }
    }

    public static class PerformanceEvent implements Runnable {
        private final String service;
        private final String metric;
        private final JSONObject metrics;
        private final JSONObject categories;
        private final JSONObject inst;

        public PerformanceEvent(String service, String metric, JSONObject metrics, JSONObject categories,
                                JSONObject inst) {
            this.service = service;
            this.metric = metric;
            this.metrics = metrics;
            this.categories = categories;
            this.inst = inst;
        }

        @Override
        public void run() {
            EventLogger.logPerformanceDetail(service, metric, metrics, categories, inst);
        }
    }

    public static class UiActionEvent implements Runnable {
        private final String action;
        private final String page;
        private final JSONObject extra;

        public UiActionEvent(String action, String page, JSONObject extra) {
            this.action = action;
            this.page = page;
            this.extra = extra;
        }

        @Override
        public void run() {
            EventLogger.logUiAction(action, page, extra);
        }
    }

    /** A counter or timer: always says whether it is the recordCounterAlways / recordTimer kind. */
    public static class CounterEvent implements Runnable {
        private final String service;
        private final String metric;
        private final float value;
        private final boolean always;
        private final String kind;

        public CounterEvent(String service, String metric, float value, boolean always, String kind) {
            this.service = service;
            this.metric = metric;
            this.value = value;
            this.always = always;
            this.kind = kind;
        }

        @Override
        public void run() {
            // kind "timer" picks the timer pair, and anything else, null included, picks the
            // counter pair; always then chooses within it. A timer with true calls recordTimer and
            // with false recordTimerMetric; otherwise true calls recordCounterAlways and false
            // calls recordCounter.
            if ("timer".equals(kind)) {
                if (always) {
                    EventLogger.recordTimer(service, metric, value);
                } else {
                    EventLogger.recordTimerMetric(service, metric, value);
                }
            } else if (always) {
                EventLogger.recordCounterAlways(service, metric, value);
            } else {
                EventLogger.recordCounter(service, metric, value);
            }
        }
    }

    public static class CommonLogEvent implements Runnable {
        private final String logType;
        private final JSONObject json;

        public CommonLogEvent(String logType, JSONObject json) {
            this.logType = logType;
            this.json = json;
        }

        @Override
        public void run() {
            EventLogger.logCommon(logType, json);
        }
    }
}
