/*
 * Aggregates image download events into per-key records and periodically hands them to
 * MonitorManager as JSON. record() reports each event through reportApi, then, for allowed URLs,
 * merges it into the shared records map and calls flushIfDue(). flushIfDue() also runs when
 * MonitorManager calls flush() on this registered listener. Once the report interval has passed,
 * it submits a task that empties the map under its lock and sends each record through
 * sendRecord(). The single instance registers itself with MonitorManager when first created.
 */
package com.bytedance.article.common.imagemonitor;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.model.EventRecord;
import com.bytedance.frameworks.core.thread.Task;
import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.bytedance.monitor.core.MonitorListener;
import com.bytedance.monitor.core.MonitorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageMonitorReporter implements MonitorListener {
    private final static Object lock = new Object();
    /**
     * Built lazily by getInstance(); volatile so the double-checked lock publishes a fully
     * constructed object.
     */
    private static volatile ImageMonitorReporter instance = null;
    /**
     * Zero means no flush check has run yet; shared by every caller of flushIfDue().
     */
    private static volatile long lastFlushTime = 0;
    /**
     * Guarded by synchronizing on the map itself; written by record() and drained by the flush
     * task.
     */
    private final HashMap<String, EventRecord> records;

    @Override
    public void flush() {
        try {
            flushIfDue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ImageMonitorReporter() {
        records = new HashMap<>();
        MonitorManager.addListener(this);
    }

    public static ImageMonitorReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageMonitorReporter();
                }
            }
        }
        return instance;
    }

    public void record(String eventName, int statusCode, String logType, long downloadTime, JSONObject extra) {
        try {
            // Every event reaches reportApi before the host filter; a null extra throws here, and
            // the empty catch drops the event without recording it.
            MonitorManager.reportApi(downloadTime, extra.optLong("requestStart"), eventName, logType, "", statusCode, extra);
            if (!shouldMonitor(eventName)) {
                return;
            }

            // Records are aggregated per scheme, host and status code
            Uri uri = Uri.parse(eventName);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            // There is no separator, so the scheme, host and code are run together; a missing host
            // contributes the text null.
            String key = scheme + host + statusCode;
            synchronized (records) {
                EventRecord record = records.get(key);
                if (record == null) {
                    record = new EventRecord(eventName, statusCode, logType, System.currentTimeMillis(), downloadTime, extra);
                    records.put(key, record);
                } else {
                    // endTime becomes the summed download time of all merged events, retryCount
                    // rises by one per merged event, and startTime tracks the latest event.
                    record.endTime = record.endTime + downloadTime;
                    record.retryCount = record.retryCount + 1;
                    if (!TextUtils.isEmpty(logType)) {
                        record.logType = logType;
                    }
                    record.eventName = eventName;
                    record.startTime = System.currentTimeMillis();
                    record.extra = extra;
                }
            }

            flushIfDue();
        } catch (Throwable e) {
        }
    }

    private void flushIfDue() {
        // The first call only starts the clock, so nothing is sent until a later call finds the
        // interval exceeded.
        if (lastFlushTime == 0) {
            lastFlushTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastFlushTime > getReportIntervalMs()) {
                lastFlushTime = System.currentTimeMillis();
                TaskExecutor.getInstance().submit(new Task() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, EventRecord> clone = new HashMap<>();
                            // Copying and clearing under the lock lets sendRecord() run outside
                            // it, so record() waits only for the copy.
                            synchronized (records) {
                                clone.putAll(records);
                                records.clear();
                            }
                            if (clone.isEmpty()) {
                                return;
                            }

                            for (Map.Entry<String, EventRecord> entry : clone.entrySet()) {
                                sendRecord(entry.getValue());
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        }
    }

    private long getReportIntervalMs() {
        MonitorManager manager = MonitorManager.getInstance();
        if (manager != null && manager.getImageSampleInterval() > 0) {
            // The setting is in seconds, so 30 gives 30000 ms; zero, a negative value or a missing
            // manager falls back to 120000 ms.
            return manager.getImageSampleInterval() * 1000;
        }
        return 120 * 1000;
    }

    private void sendRecord(EventRecord record) {
        MonitorManager manager = MonitorManager.getInstance();
        if (record == null || manager == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("log_type", "image_monitor");
            object.put("uri", record.eventName);
            object.put("count", record.retryCount);
            object.put("ip", record.logType);
            object.put("status", record.priority);
            object.put("timestamp", record.startTime);
            object.put("duration", record.endTime);
            object.put("network_type", manager.getNetworkType());
            if (!TextUtils.isEmpty(manager.getSessionId())) {
                object.put("session_id", manager.getSessionId());
            }
            if (record.extra != null) {
                object.put("extra", record.extra);
            }
            // Each aggregated record is serialized and reported as its own JSON string.
            manager.reportImageMonitor(object.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there is no manager or the URL is empty, so such events are still
     * aggregated; otherwise the manager's host check decides.
     */
    public boolean shouldMonitor(String url) {
        MonitorManager manager = MonitorManager.getInstance();
        if (manager != null) {
            if (!TextUtils.isEmpty(url)) {
                MonitorManager monitorManager = MonitorManager.getInstance();
                return monitorManager != null && monitorManager.isImageHostAllowed(url);
            }
        }
        return true;
    }
}
