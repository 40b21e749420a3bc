/*
 * Decides whether a debug-log fetch described by a JSON config should be submitted to the monitor
 * reporter, and submits it. submitDebugLogs runs a chain of early-return checks: the enable flag,
 * network, time range and upload types. It then looks up a TimedKey in a static map that every
 * instance shares, so the same range and type list goes out at most once per ten minutes.
 */
package com.bytedance.article.common.monitor.debug;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.model.TimedKey;
import com.bytedance.frameworks.core.monitor.model.LogFetchRequest;
import com.bytedance.monitor.core.MonitorManager;
import com.bytedance.monitor.core.NetworkUtils;
import com.bytedance.common.util.ConfigListParser;
import com.bytedance.common.util.ListUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DebugLogManager {

    /**
     * Application context, left null when the constructor gets null; the network checks receive it
     * as is.
     */
    private Context appContext;
    private static final ConcurrentHashMap<String, TimedKey> submitStates = new ConcurrentHashMap<>();

    public DebugLogManager(Context context) {
        if (context != null){
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * 上报debug real日志
     *
     * @param config
     */
    public void submitDebugLogs(final JSONObject config) {
        if (config == null || config.length() <= 0) {
            return;
        }
        if (config.optInt("should_submit_debugreal", 0) == 0){
            return;
        }
        // A missing wifi_only passes both defaulted checks and so requires Wi-Fi; a value of false
        // or 0 makes one check fail and lifts the requirement.
        if (config.optBoolean("wifi_only", true) && config.optInt("wifi_only", 1) == 1) {
            // only upload when wifi ready
            if (!NetworkUtils.isWifi(appContext)) {
                return;
            }
        }
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        long begin = config.optLong("fetch_start_time");
        long end = config.optLong("fetch_end_time");
        if (begin <= 0 || end <= 0) {
            return;
        }
        List<String> uploadTypes = ConfigListParser.parseStringList(config, "upload_type");
        // A list holding only debug_log is not submitted here; a list with debug_log plus other
        // types still goes on.
        if (uploadTypes != null && uploadTypes.size() == 1 && uploadTypes.contains("debug_log")) {
            return;
        }
        final long now = System.currentTimeMillis();
        // The key is the numeric sum of begin and end followed by the comma-joined types, e.g.
        // begin 100 and end 200 with types a and b give "300a,b", and an empty type list gives
        // "300".
        final TimedKey state = getState((begin + end)
                + (ListUtils.isEmpty(uploadTypes) ? "" : TextUtils.join(",", uploadTypes)));
        if (state == null) {
            return;
        }
        if (now - state.lastTime < 10 * 60 * 1000) {
            // if uploaded in ten minutes, do not upload any more
            return;
        }
        // The time is stored before submitting, so the ten-minute window starts even when no
        // reporter is available to take the request.
        state.lastTime = now;
        if (MonitorManager.getInstance() != null && MonitorManager.getInstance().getReporter() != null) {
            MonitorManager.getInstance().getReporter().submit(new LogFetchRequest(begin, end, uploadTypes));
        }
    }

    private TimedKey getState(String debugRealKey) {
        if (TextUtils.isEmpty(debugRealKey)) {
            return null;
        }
        if (submitStates.containsKey(debugRealKey)) {
            return submitStates.get(debugRealKey);
        }
        TimedKey key = new TimedKey(debugRealKey, 0);
        submitStates.put(debugRealKey, key);
        return key;
    }
}
