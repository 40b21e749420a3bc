/*
 * Saves crash reports as cache files and uploads them, along with native crash files found in a
 * separate directory. The constructor loads a previously cached header and ss.properties, then
 * queues one background pass that sends the newest Java and native crash files and deletes every
 * file it lists. reportCrash attaches a newly built header, writes the JSON to a file named by
 * timestamp and sends it on another task, deleting the file only if the send succeeds. A static
 * lock keeps file writes, reads and deletes on these paths apart.
 */
package com.ss.android.crash;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.frameworks.core.thread.ITask;
import com.bytedance.frameworks.core.thread.Task;
import com.bytedance.frameworks.core.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONObject;

public class CrashLogUploader {

    private static final Object LOCK = new Object();
    /**
     * Accepts only names with the native-crash prefix; a null name is rejected.
     */
    private static final FilenameFilter NATIVE_CRASH_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            if(name == null) {
                return false;
            }
            return name.startsWith("ss_native_crash-");
        }
    };

    /**
     * Name of the newest native file seen on the previous pass; a later pass stops sending when it
     * reaches this file. It is held only in memory.
     */
    private String lastNativeCrashName = null;
    /**
     * Set once the header has been stored, so later cacheHeader calls return at once.
     */
    private volatile boolean headerReady;
    private CrashManager.ICommonParams paramsProvider;
    private volatile Context context;
    private volatile String releaseBuild;
    private Properties properties;
    private volatile String header;
    private SharedPreferences prefs;

    CrashLogUploader(Context context, CrashManager.ICommonParams paramsProvider) {
        // Only an Application context is accepted; any other Context, such as an Activity, throws.
        if (paramsProvider == null || context == null || (!(context instanceof Application))) {
            throw new IllegalArgumentException("context and ICommonParams must not be null or not application");
        }

        this.paramsProvider = paramsProvider;
        this.context = context;

        prefs = this.context.getSharedPreferences("app_crash_copy", Context.MODE_PRIVATE);
        // Header stored by cacheHeader on an earlier run; null if none was ever saved. The native
        // upload path uses it.
        header = prefs.getString("header", null);
        loadProperties(context);
        scheduleUploads();
    }

    private void loadProperties(Context context) {
        try {
            properties = new Properties();
            // If the asset is missing or unreadable, the error is swallowed and releaseBuild stays
            // null.
            properties.load(context.getAssets().open("ss.properties"));
            releaseBuild = getStringProperty("release_build", null);
        } catch (Throwable e) {
        }
    }

    private String getStringProperty(String key, String defVal) {
        Object property = getProperty(key);
        // Missing keys and values that are not strings both yield the default.
        if (!(property instanceof String)) {
            return defVal;
        }
        return (String) property;
    }

    private Object getProperty(String key) {
        try {
            return properties.containsKey(key) ? properties.get(key) : null;
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public void cacheHeader() {
        if (headerReady) {
            return;
        }

        // Nothing is cached until the common params contain device_id, so this can be called again
        // until that happens. addCommonParams calls fillHeader again, which rewrites the same
        // keys.
        if (paramsProvider.getCommonParams() != null && paramsProvider.getCommonParams().containsKey("device_id")) {
            JSONObject headerJson = new JSONObject();
            fillHeader(headerJson, context);
            addCommonParams(headerJson, context);
            prefs.edit().putString("header", headerJson.toString()).apply();
            headerReady = true;
        }
    }

    private void scheduleUploads() {
        // One pass per instance: Java crash files are handled before native ones, and any throw
        // ends the pass silently.
        TaskExecutor.getInstance().submit(new Task(ITask.Priority.HIGHT) {
            @Override
            public void run() {
                try {
                    uploadJavaCrashes();
                    uploadNativeCrashes();
                } catch (Throwable e) {
                }
            }
        });
    }

    private void uploadJavaCrashes() throws IOException {
        try {
            // When storage is unavailable the method returns early, so files are neither sent nor
            // deleted.
            if (!CrashUtils.hasStorage(context)) {
                return;
            }
            File crashDir = new File(CrashUtils.getCacheDir(context), "tt_crash_log_dir");
            if (!crashDir.exists()) {
                return;
            }

            File[] files = crashDir.listFiles();
            // Reverse name order. Names from writeCrashLog are millisecond timestamps, so when the
            // names are the same length the newest comes first.
            Arrays.sort(files, Collections.reverseOrder());

            for (int i = 0; i < files.length; i++) {
                File crashFile = files[i];
                // Only the five newest files are sent, but every file is deleted, including one
                // whose send failed. With eight files, the three oldest are removed without being
                // sent.
                if (i < 5) {
                    try {
                        String content;
                        // The lock keeps this read from overlapping a write or delete made by
                        // reportCrash.
                        synchronized (LOCK) {
                            content = FileUtils.readFile(crashFile.getAbsolutePath());
                        }
                        CrashUtils.sendCrash(content, paramsProvider.getCommonParams());
                    } catch (Exception e) {
                        // ignore
                    }
                }
                crashFile.delete();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private void uploadNativeCrashes() {
        BufferedReader br = null;
        StringBuffer sb = null;

        try {
            if (!CrashUtils.hasStorage(context)) {
                return;
            }

            File cacheDir = new File(CrashUtils.getCacheDir(context), "ss_native_android_crash_logs");
            File[] files = cacheDir.listFiles(NATIVE_CRASH_FILTER);

            // Null when the directory is missing, so the method returns here.
            if (files == null || files.length <= 0) {
                return;
            }

            Arrays.sort(files, Collections.reverseOrder());
            String localLastNativeName = lastNativeCrashName;
            // The newest name is recorded before the loop runs, so the next pass can recognise
            // where this one began.
            lastNativeCrashName = files[0].getName();

            // once set, all older files are skipped and only deleted
            boolean skip = false;
            for (int i = 0, len = files.length; i < len; i++) {
                File f = files[i];

                // From the sixth file onward everything is skipped and only deleted.
                if (i >= 5) {
                    skip = true;
                }

                // Reaching the file that was newest on the previous pass marks it, and every older
                // file, as already handled.
                if (!skip && localLastNativeName != null) {
                    if (localLastNativeName.equals(f.getName())) {
                        skip = true;
                    }
                }

                sb = new StringBuffer();
                String processName = null;
                long crashTime = 0L;
                // Files of 16 KiB or more are not parsed; they are just deleted below.
                if (!skip && f.length() < 16L * 1024L) {
                    try {
                        br = new BufferedReader(new FileReader(f));

                        String line;
                        int lineNo = 0;
                        while ((line = br.readLine()) != null) {
                            if (lineNo == 0) {
                                crashTime = Long.parseLong(line);
                            } else if (lineNo == 1) {
                                processName = line;
                            } else {
                                sb.append(line + "\n");
                            }
                            lineNo++;
                        }

                        br.close();
                        br = null;

                        String content = null;
                        try {
                            JSONObject crash = null;

                            // Prefers the header cached in preferences; without one, the raw
                            // common params are copied into the header.
                            if (header != null) {
                                crash = new JSONObject(header);
                            } else {
                                JSONObject crashHeader = new JSONObject();

                                Map<String, Object> params = paramsProvider.getCommonParams();
                                for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext();) {
                                    String key = keys.next();
                                    Object value = params.get(key);
                                    crashHeader.put(key, value);
                                }
                                crash = crashHeader;
                            }

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("header", crash);
                            jsonObject.put("data", sb.toString().trim());
                            jsonObject.put("is_native_crash", 1);
                            // Process names that start with the no_process_name marker are left
                            // out of the payload.
                            if (!processName.startsWith("no_process_name")) {
                                jsonObject.put("process_name", processName);
                            }
                            if (crashTime > 0) {
                                jsonObject.put("crash_time", crashTime);
                            }
                            // A colon marks a separate app process, so "com.app:push" gives
                            // remote_process 1 and "com.app" gives 0.
                            if (processName != null && processName.contains(":")) {
                                jsonObject.put("remote_process", 1);
                            } else {
                                jsonObject.put("remote_process", 0);
                            }

                            content = jsonObject.toString();

                            Map<String, Object> params = paramsProvider.getCommonParams();
                            CrashUtils.sendCrash(content, params);

                        } catch(Exception e) {
                            // ignore
                        }

                        content = null;

                    } catch (Exception e) {
                        // ignore
                    } finally {
                        CrashUtils.closeQuietly(br);
                        br = null;
                    }
                }

                // Every listed file reaches this point and is deleted, whether it was sent,
                // skipped, oversized or failed.
                try {
                    f.delete();
                } catch(Exception e) {
                    // ignore
                }
                f = null;
            }
        } catch (Throwable t2) {
            // ignore
        } finally {
            // Closes the reader if an exception ended the loop while a file was open.
            CrashUtils.closeQuietly(br);
        }
        br = null;
    }

    /**
     * Adds package, app label, build, display, locale, time zone, network and ROM fields. Each
     * group has its own try block, so a failure in one group does not drop the others.
     */
    private void fillHeader(JSONObject crashHeader, Context context) {
        try {
            final String packageName = context.getPackageName();
            crashHeader.put("package", context.getPackageName());

            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.applicationInfo != null) {
                int labelRes = info.applicationInfo.labelRes;
                // A labelRes of zero means the label is not a string resource, so display_name is
                // omitted.
                if (labelRes > 0) {
                    String label = context.getString(labelRes);
                    crashHeader.put("display_name", label);
                }
            }
        } catch (Exception e) {}

        try {
            if (!TextUtils.isEmpty(releaseBuild)) {
                crashHeader.put("release_build", releaseBuild);
            }

            crashHeader.put("sdk_version", 1);
            crashHeader.put("os", "Android");
            crashHeader.put("os_version", Build.VERSION.RELEASE);
            crashHeader.put("os_api", Build.VERSION.SDK_INT);
            crashHeader.put("device_model", Build.MODEL);
            crashHeader.put("device_brand", Build.BRAND);
            crashHeader.put("device_manufacturer", Build.MANUFACTURER);
            crashHeader.put("cpu_abi", Build.CPU_ABI);
            crashHeader.put("build_serial", Build.SERIAL);
        } catch (Exception e) {}

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int density = dm.densityDpi;
            crashHeader.put("density_dpi", density);
            String densityStr;
            // Only high, low and xhigh are mapped; any other density, such as xxhdpi, is reported
            // as mdpi.
            switch (density) {
                case DisplayMetrics.DENSITY_HIGH: {
                    densityStr = "hdpi";
                    break;
                }
                case DisplayMetrics.DENSITY_LOW: {
                    densityStr = "ldpi";
                    break;
                }
                case DisplayMetrics.DENSITY_XHIGH: {
                    densityStr = "xhdpi";
                    break;
                }
                default: {
                    densityStr = "mdpi";
                }
            }
            crashHeader.put("display_density", densityStr);

            int h = dm.heightPixels;
            int w = dm.widthPixels;
            // Height comes first, so a portrait 1080-wide, 1920-tall screen gives "1920x1080".
            crashHeader.put("resolution", h + "x" + w);
        } catch (Exception e) {}

        try {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                crashHeader.put("language", language);
            }

            // The raw offset in milliseconds is divided down to whole hours, truncating toward
            // zero: +5:30 (19800000 ms) becomes 5. The value is then clamped to -12..12, so +13
            // and +14 report 12. Daylight saving is not included.
            int tz = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
            if (tz < -12) {
                tz = -12;
            }
            if (tz > 12) {
                tz = 12;
            }
            crashHeader.put("timezone", tz);

            final String access = CrashUtils.getNetworkAccess(context);
            if (access != null) {
                crashHeader.put("access", access);
            }
        } catch (Exception e) {}

        StringBuilder sb = new StringBuilder();
        try {
            // Builds the ROM string as an optional MIUI-, FLYME- or EMUI- prefix, then any EMUI
            // version followed by "-", then the incremental build. A non-empty EMUI version is
            // added even when isEmui is false.
            if (CrashUtils.isMiui()) {
                sb.append("MIUI-");
            } else if (CrashUtils.isFlyme()) {
                sb.append("FLYME-");
            } else {
                String humeVersion = CrashUtils.getEmuiVersion();
                if (CrashUtils.isEmui(humeVersion)) {
                    sb.append("EMUI-");
                }
                if (!TextUtils.isEmpty(humeVersion)) {
                    sb.append(humeVersion).append("-");
                }
            }
            sb.append(Build.VERSION.INCREMENTAL);

            if (sb.length() > 0) {
                crashHeader.put("rom", sb.toString());
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private void addCommonParams(JSONObject crashHeader, Context context) {
        try {
            // Device and app fields are added first; the keys below are then copied from the
            // common params.
            fillHeader(crashHeader, context);
            final String[] keys = {
                    "channel",
                    "app_version",
                    "device_id",
                    "openudid",
                    "udid"
            };
            final String[] numberKeys = {
                    "version_code",
                    "manifest_version_code",
                    "aid",
                    "update_version_code"
            };

            Map<String, Object> params = paramsProvider.getCommonParams();
            for (String key : keys) {
                if (params.containsKey(key)) {
                    crashHeader.put(key, params.get(key));
                }
            }
            for (String key : numberKeys) {
                if (params.containsKey(key)) {
                    try {
                        // Numeric keys are parsed from strings, so "1234" becomes 1234. A value
                        // that is not a String, or not numeric, is stored unchanged.
                        crashHeader.put(key, Integer.parseInt((String)params.get(key)));
                    } catch (Exception e) {
                        crashHeader.put(key, params.get(key));
                    }
                }
            }
            // These run after the loops, so iid overrides udid and version_name overrides
            // app_version.
            if (params.containsKey("iid")) {
                crashHeader.put("udid", params.get("iid"));
            }
            if (params.containsKey("version_name")) {
                crashHeader.put("app_version", params.get("version_name"));
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public void reportCrash(final JSONObject crashData) {
        if (crashData == null || crashData.length() <= 0) {
            return;
        }

        try {
            final JSONObject crashWithHeader = new JSONObject();
            addCommonParams(crashWithHeader, context);
            // Modifies the caller's object by adding the header to it.
            crashData.put("header", crashWithHeader);

            // The file is written before sending, so if the send does not complete, the next
            // startup pass still finds the crash.
            final String path = writeCrashLog(crashData.toString(), String.valueOf(System.currentTimeMillis()));

            TaskExecutor.getInstance().execute(new Task() {
                @Override
                public void run() {
                    // The file is deleted only after a successful send; otherwise it stays for
                    // uploadJavaCrashes on a later run.
                    if (CrashUtils.sendCrash(crashData.toString(), paramsProvider.getCommonParams())) {
                        synchronized (LOCK) {
                            FileUtils.deleteFile(path);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            // ignore
        }
    }

    private String writeCrashLog(String content, String timestamp) throws IOException {
        // Empty content or timestamp returns a null path and writes nothing.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(timestamp)) {
            return null;
        }

        // The same lock guards reads in uploadJavaCrashes and the delete after upload, so a file
        // is never read while half written.
        synchronized (LOCK) {
            File cacheDir = new File(CrashUtils.getCacheDir(context), "tt_crash_log_dir");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File target = new File(cacheDir, timestamp);
            FileUtils.writeFile(target, content);
            return target.getAbsolutePath();
        }
    }
}
