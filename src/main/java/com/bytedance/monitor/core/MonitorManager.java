/*
 * Sets up the monitor and serves as its entry point at run time. init registers the config, the
 * HTTP sender and the "monitor" upload gate, builds the singleton, starts the shared ticker on the
 * first call only, and replays earlier events. The static reportApi forwards to the current
 * instance, which checks the block list, builds a JSON entry and hands it to its LogReporter.
 * Later, HttpSender adds the instance's common params to each upload url. The static instance, the
 * listener list and the ticker are shared across calls to init.
 */
package com.bytedance.monitor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.h;
import com.bytedance.frameworks.core.config.ConfigProvider;
import com.bytedance.frameworks.core.config.ConfigRegistry;
import com.bytedance.frameworks.core.monitor.LogReporter;
import com.bytedance.frameworks.core.upload.MonitorRegistry;
import com.bytedance.frameworks.core.upload.NetworkResponse;
import com.bytedance.frameworks.core.upload.NetworkSender;
import com.bytedance.frameworks.core.upload.UploadController;
import com.ss.android.crash.CrashManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The monitor once the app has started it (init, at each start of the main process): the session,
 * the host's common params, the sampling rules (a log type, service, metric or image host is
 * allowed unless the block list of the monitor's config, ConfigRegistry's default, names it) and
 * the reporter. What the reporter uploads goes through the upload gate "monitor" (an
 * UploadController of the default scene) to the config's urls for "monitor", with the common
 * params in the query. The events logged before init are replayed by it. Its listeners are ticked
 * every 30 s.
 */
public class MonitorManager {
    /**
     * Stays null until init, and static callers such as reportApi drop their calls while it is
     * null. Each init replaces it, so the session id, reporter and version state start over.
     */
    private static volatile MonitorManager instance;
    /**
     * Static, so listeners added before init or between inits are kept. Copy-on-write lets the
     * tick loop walk a snapshot while addListener runs on another thread.
     */
    private static final List<MonitorListener> listeners = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService ticker;

    private final Context context;
    private final CrashManager.ICommonParams commonParams;
    private final String sessionId = UUID.randomUUID().toString();
    private final LogReporter reporter = new LogReporter();
    private final int versionState;
    private volatile boolean foreground = true;

    private MonitorManager(Context context, CrashManager.ICommonParams commonParams) {
        this.context = context;
        this.commonParams = commonParams;
        // Reading the version state also stores the current version code, so building an instance
        // has a side effect on the prefs.
        this.versionState = readVersionState(context);
    }

    public static MonitorManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, ConfigProvider config, CrashManager.ICommonParams commonParams) {
        Context app = context.getApplicationContext();
        // Config, sender and gate are registered before the instance is published, so anything the
        // instance or the replay uploads finds them in place.
        ConfigRegistry.setDefaultConfig(config);
        MonitorRegistry.setDefaultSender(new HttpSender());
        MonitorRegistry.registerScopedGate("monitor", new UploadController(app, "default", "monitor"));
        instance = new MonitorManager(app, commonParams);
        // Only the first init creates the ticker. Later inits reuse it, so the 30 s schedule is
        // not restarted or doubled.
        if (ticker == null) {
            ticker = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "monitor-tick");
                // A daemon thread, so the tick thread does not keep the JVM running.
                thread.setDaemon(true);
                return thread;
            });
            // Fixed rate: the first tick comes 30 s after the first init and then one every 30 s.
            // Each tick flushes every listener in the order it was added.
            ticker.scheduleAtFixedRate(() -> {
                for (MonitorListener listener : listeners) {
                    listener.flush();
                }
            }, 30, 30, TimeUnit.SECONDS);
        }
        // Runs last, once the instance and the upload gate are both in place.
        HttpStatusException.getInstance().replay();
    }

    public static void addListener(MonitorListener listener) {
        listeners.add(listener);
    }

    /** An api call: its duration, when it was sent, url, server ip, trace code, status and extra. */
    public static void reportApi(long duration, long sendTime, String url, String ip, String traceCode, int status,
                                 JSONObject extra) {
        // Reads the volatile field once, so the null check and the call use the same instance even
        // if init runs concurrently.
        MonitorManager manager = instance;
        if (manager != null) {
            manager.reportApiAll(duration, sendTime, url, ip, traceCode, status, extra);
        }
    }

    public void reportApiAll(long duration, long sendTime, String url, String ip, String traceCode, int status,
                             JSONObject extra) {
        reportApiEntry("api_all", duration, sendTime, url, ip, traceCode, status, extra);
    }

    public void reportApiError(long duration, long sendTime, String url, String ip, String traceCode, int status,
                               JSONObject extra) {
        reportApiEntry("api_error", duration, sendTime, url, ip, traceCode, status, extra);
    }

    private void reportApiEntry(String logType, long duration, long sendTime, String url, String ip, String traceCode,
                                int status, JSONObject extra) {
        // A blocked log type returns before any JSON is built.
        if (!isLogTypeAllowed(logType)) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("log_type", logType);
            entry.put("duration", duration);
            entry.put("timestamp", sendTime);
            entry.put("uri", url);
            // org.json's put removes the key when the value is null, so a null url, ip, trace code
            // or extra is left out of the entry instead of being stored as null.
            entry.put("ip", ip);
            entry.put("trace_code", traceCode);
            entry.put("status", status);
            entry.put("network_type", getNetworkType());
            entry.put("session_id", sessionId);
            entry.put("extra", extra);
            reporter.logEvent(logType, entry.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportImageMonitor(String json) {
        // Unlike the api entries, this is not dropped when its type is blocked; the result of the
        // check goes to the reporter as its third argument.
        reporter.logEvent("image_monitor", json, isLogTypeAllowed("image_monitor"));
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The start's kind: 1 the first start of this install, 2 the first after an update, else 0. */
    public int getVersionState() {
        return versionState;
    }

    public LogReporter getReporter() {
        return reporter;
    }

    /** Entries that the sampling does not allow are kept locally (logcat) while the app logs at debug level. */
    public boolean isLocalMonitorEnabled() {
        return h.a();
    }

    public void setForegroundState(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isLogTypeAllowed(String logType) {
        return !isBlocked(logType);
    }

    public boolean isServiceAllowed(String service) {
        return !isBlocked(service);
    }

    public boolean isMetricTypeAllowed(String metric) {
        return !isBlocked(metric);
    }

    public boolean isImageHostAllowed(String url) {
        // A url with no authority gives a null host, which the list's contains does not match, so
        // such a url counts as allowed.
        return !isBlocked(Uri.parse(url).getHost());
    }

    /**
     * One list covers log types, services, metrics and hosts, so a name in it blocks that name for
     * every kind. The list is read on each call, so a config change applies at the next check. A
     * null list blocks nothing.
     */
    private static boolean isBlocked(String name) {
        List<String> blocked = ConfigRegistry.getBlockList("default");
        return blocked != null && blocked.contains(name);
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile. */
    public int getNetworkType() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return 0;
        }
        return NetworkUtils.isWifi(context) ? 1 : 2;
    }

    public JSONObject getCommonParamsCopy() {
        JSONObject copy = new JSONObject();
        // Builds a new object on every call, so callers can change it freely. An entry that put
        // rejects with JSONException is skipped and the rest are still copied.
        for (Map.Entry<String, Object> param : commonParams.getCommonParams().entrySet()) {
            try {
                copy.put(param.getKey(), param.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    public String appendCommonParams(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> param : commonParams.getCommonParams().entrySet()) {
            // Parameters are appended, never replaced. A null value becomes "null". For example, a
            // url whose query is a=1 with params {aid: 13} gives a=1&aid=13, and a key already in
            // the query appears twice.
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }

    /** The config's "file_upload_url", if it gives one. */
    public String getFileUploadUrl() {
        return ConfigRegistry.getValue("default", "file_upload_url");
    }

    /** The config's "image_sample_interval" in seconds; 0 when it gives none. */
    public long getImageSampleInterval() {
        String interval = ConfigRegistry.getValue("default", "image_sample_interval");
        // For example, "30" gives 30, while "-5", "1.5", "" or null give 0, since isDigitsOnly
        // rejects signs and points.
        return !TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval) ? Long.parseLong(interval) : 0;
    }

    private static int readVersionState(Context context) {
        try {
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            SharedPreferences prefs = context.getSharedPreferences("monitor_version", Context.MODE_PRIVATE);
            // -1 marks that no version code has been stored yet.
            int last = prefs.getInt("version_code", -1);
            // The current code is stored on every construction, so a second init in the same
            // install run sees it unchanged and gets 0. apply writes in the background.
            prefs.edit().putInt("version_code", code).apply();
            // For example: nothing stored gives 1; stored 41 with current 42 gives 2; stored 42
            // with current 42 gives 0.
            return last == -1 ? 1 : last != code ? 2 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sends the upload queue's gzipped batches, with the common params in the query. */
    private static class HttpSender implements NetworkSender {
        @Override
        public NetworkResponse send(long maxBytes, String url, byte[] data, int retryCount, String contentType) {
            NetworkResponse response = new NetworkResponse();
            MonitorManager manager = instance;
            // The target is built once, so every retry posts to the same url. With no instance,
            // the url is sent as given.
            String target = manager == null ? url : manager.appendCommonParams(url);
            // With retryCount 2 there are at most 3 tries. Only a status of 0 or below, such as
            // the -1 set on an IOException, leads to another try.
            for (int tries = 0; tries <= retryCount && response.statusCode <= 0; tries++) {
                try {
                    String reply = NetworkUtils.send(maxBytes, target, data, contentType, "gzip", false);
                    // 200 is set before the reply is parsed, so a reply that is not JSON leaves
                    // status 200 with a null body and ends the loop.
                    response.statusCode = 200;
                    response.body = new JSONObject(reply);
                } catch (com.bytedance.monitor.common.core.http.HttpStatusException e) {
                    response.statusCode = e.getStatusCode();
                } catch (IOException e) {
                    response.statusCode = -1;
                } catch (JSONException e) {
                    response.body = null;
                }
            }
            return response;
        }
    }
}
