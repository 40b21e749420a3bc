/*
 * Collects event JSON strings into batches and posts each batch, with a shared common-params
 * header, as one gzip JSON body. log queues entries under a shared lock, and entries made before
 * MonitorManager exists go to a PendingLogBuffer instead. onTick, called as a MonitorListener,
 * replays that buffer and flushes by age or size. Flushing runs on a TaskExecutor task, and a 5xx
 * reply pauses logging for thirty minutes.
 */
package com.bytedance.article.common.monitor.event;

import android.text.TextUtils;

import com.bytedance.article.common.monitor.model.StringPair;
import com.bytedance.frameworks.core.thread.Task;
import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.bytedance.monitor.common.core.EventLoggerImpl;
import com.bytedance.monitor.core.MonitorListener;
import com.bytedance.monitor.core.MonitorManager;
import com.bytedance.monitor.core.NetworkUtils;
import com.bytedance.monitor.common.core.http.HttpStatusException;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLogger implements MonitorListener{

    public interface Listener {
        void onLog(String json);
    }

    private static volatile EventLogger instance;
    private static final Object lock = new Object();
    private final LinkedList<StringPair> pending = new LinkedList<>();
    /**
     * Mirror of the pending list's size, written under the lock so onTick can read it without
     * locking.
     */
    private volatile int pendingCount;
    /**
     * Filled on the first flush and reused for every later batch.
     */
    private volatile JSONObject header;
    /**
     * Set by postLog on a 5xx status; while it is set, log drops entries, and onTick clears it
     * once thirty minutes have passed since throttleStart.
     */
    private volatile boolean throttled;
    private volatile long throttleStart;
    private volatile long lastFlushTime;
    private volatile PendingLogBuffer buffer;

    private EventLogger() {
        MonitorManager.addListener(this);
        buffer = new PendingLogBuffer();
    }

    /**
     * Double-checked locking on the volatile instance; the first call also registers the logger
     * for ticks.
     */
    static EventLogger getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    private static volatile Listener listener;

    boolean isEnabled(String logKey) {
        return EventLoggerImpl.isEnabled(logKey);
    }

    void log(String key, String json, String extraMessage, boolean from_crash) {
        try {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(json)) {
                return;
            }

            // Crash logs go to the listener as a copy with extraMessage cut to 10240 characters,
            // while the original json is still queued below.
            if (from_crash) {
                JSONObject obj = new JSONObject(json);
                obj.put("log_type", "log_exception");
                if (extraMessage != null) {

                    if (extraMessage.length() > 10 * 1024) {
                        obj.put("extraMessage", extraMessage.substring(0, 10 * 1024));
                    } else {
                        obj.put("extraMessage", extraMessage);
                    }
                }
                if (listener != null)
                    listener.onLog(obj.toString());
            }

            // Before MonitorManager exists the entry is buffered and the enabled and throttle
            // checks are skipped; they apply when the buffer replays it.
            if (MonitorManager.getInstance() == null) {
                if (buffer != null)
                    buffer.add(key, json);
                return;
            }
            if (!isEnabled(key)) {
                return;
            }
            if (throttled) {
                return;
            }
            boolean shouldFlush = false;
            synchronized (lock) {
                // The size is checked before the add, so the 21st entry triggers the flush and
                // that batch holds 21 entries.
                if (pending.size() >= 20) {
                    shouldFlush = true;
                }
                pending.add(new StringPair(key, json));
                pendingCount = pending.size();
            }
            if (shouldFlush) {
                flushPending();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onTick() {
        try {
            if (buffer != null)
                buffer.flush();
            long now = System.currentTimeMillis();
            // Flushes when more than twenty minutes have passed since the last flush and something
            // is pending, or when more than 20 entries wait; lastFlushTime starts at 0, so the
            // first tick with any entry flushes.
            if (((now - lastFlushTime > 20 * 60 * 1000) && pendingCount > 0) || pendingCount > 20) {
                flushPending();
            }
            if (throttled) {
                if (now - throttleStart > 30 * 60 * 1000) {
                    throttled = false;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void flushPending() {
        // Stamped before the task runs, so the age rule does not fire again while the task is
        // still queued.
        lastFlushTime = System.currentTimeMillis();
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                try {
                    LinkedList<StringPair> need = new LinkedList<>();
                    // Swapping the list out under the lock lets log keep adding while the batch is
                    // built and sent.
                    synchronized (lock) {
                        need.addAll(pending);
                        pending.clear();
                        pendingCount = 0;
                    }
                    if (need.isEmpty()) {
                        return;
                    }
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    while (!need.isEmpty()) {
                        StringPair p = need.poll();
                        if (p != null) {
                            // Each value must parse as a JSON object; one that does not aborts the
                            // whole batch, which has already been removed from pending.
                            array.put(new JSONObject(p.value));
                        }
                    }
                    obj.put("data", array);
                    if (header == null) {
                        header = MonitorManager.getInstance().getCommonParamsCopy();
                    }
                    obj.put("header", header);
                    postLog("http://log.example/collect/", obj.toString());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    private void postLog(String url, String json) {
        int httpCode = -1;
        try {
            if (MonitorManager.getInstance() != null)
                NetworkUtils.post(1024 * 1024, MonitorManager.getInstance().appendCommonParams(url),
                        json.getBytes(), NetworkUtils.CompressionType.GZIP, "application/json; charset=utf-8", true);
        } catch (Throwable throwable) {
            if (throwable instanceof HttpStatusException) {
                httpCode = ((HttpStatusException) throwable).getStatusCode();
            }
            // Only an HttpStatusException carries a code; other failures leave it at -1 and do not
            // throttle.
            if (httpCode >= 500 && httpCode <= 600) {
                throttleStart = System.currentTimeMillis();
                throttled = true;
            }
        }
    }
}
