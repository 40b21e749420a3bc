package com.ss.android.crash;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.monitor.core.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers of crash capture: the crash's JSON, the crash folders' root, the upload (POST of the
 * gzipped JSON to the crash collector on the stats server, the setting "aikid.stats_host", with
 * the common params in the query) and the device's network and ROM.
 */
public class CrashUtils {
    /**
     * Read once, when the class loads; a later change to the setting is not seen.
     */
    private static final String UPLOAD_URL = System.getProperty("aikid.stats_host", "https://stats.example")
            + "/crash/upload/";

    /** {data: the stack trace, crash_time, thread_name, process_id, is_native_crash: 0}. */
    public static JSONObject buildCrashJson(Context context, Thread thread, Throwable throwable) {
        JSONObject json = new JSONObject();
        try {
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            // Fields are put in order, so a failure keeps the ones before it.
            json.put("data", stack.toString());
            json.put("crash_time", System.currentTimeMillis());
            json.put("thread_name", thread.getName());
            json.put("process_id", Process.myPid());
            json.put("is_native_crash", 0);
        } catch (Exception e) {
            // a partial report is still sent
        }
        return json;
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static boolean hasStorage(Context context) {
        File dir = getCacheDir(context);
        return dir != null && dir.canWrite();
    }

    /** True when the collector took the crash. */
    public static boolean sendCrash(String json, Map<String, Object> params) {
        // Null or empty JSON is never sent.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            StringBuilder url = new StringBuilder(UPLOAD_URL);
            if (params != null) {
                // Assumes UPLOAD_URL has no query yet: the first param opens it with '?', the rest
                // join with '&'; {aid: 1, os: Android} gives ...?aid=1&os=Android.
                char separator = '?';
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    url.append(separator).append(java.net.URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    separator = '&';
                }
            }
            String reply = NetworkUtils.post(64 * 1024, url.toString(), json.getBytes(StandardCharsets.UTF_8),
                    NetworkUtils.CompressionType.GZIP, "application/json; charset=utf-8", false);
            // Only a reply whose message is "success" counts; any other reply, a non-JSON one or a
            // failed post gives false.
            return "success".equals(new JSONObject(reply).optString("message"));
        } catch (Exception e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /** "wifi", "mobile", or null without a network. */
    public static String getNetworkAccess(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        return NetworkUtils.isWifi(context) ? "wifi" : "mobile";
    }

    public static boolean isMiui() {
        // Any non-empty version name means MIUI.
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        // Matched anywhere in the display id, ignoring case.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** The EMUI version property, e.g. "EmotionUI_8.0.0"; "" on other ROMs. */
    public static String getEmuiVersion() {
        return systemProperty("ro.build.version.emui");
    }

    public static boolean isEmui(String version) {
        // Null, as well as "" from other ROMs, is not EMUI.
        return version != null && version.startsWith("EmotionUI");
    }

    private static String systemProperty(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            // A null value and any reflection failure both give "", never null.
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
