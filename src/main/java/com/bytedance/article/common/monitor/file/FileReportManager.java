/*
 * Uploads files for a registered type when a JSON config asks for it. uploadFiles checks the flag,
 * network and type, then consults a per-type UploadState held in a static map. An upload starts if
 * ten minutes have passed and none is running, or if the type's callback forces it. The work runs
 * on a TaskExecutor task that asks the registry callback for paths, checks their total size, then
 * uploads each file and reports each outcome through beginUpload and finishUpload.
 */
package com.bytedance.article.common.monitor.file;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.core.thread.Task;
import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.bytedance.monitor.core.MonitorManager;
import com.bytedance.monitor.core.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FileReportManager {

    /**
     * Static, so each new instance replaces the context used by every instance.
     */
    private static Context appContext;
    private static final ConcurrentHashMap<String, UploadState> uploadStates = new ConcurrentHashMap<>();;

    public FileReportManager(Context context) {
        if (context != null){
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 在调用该接口之前，需要注册fileType的文件上传回调
     *
     * @param config 包含了此fileType对应的规则
     */
    public void uploadFiles(final JSONObject config) {
        if (config == null || config.length() <= 0) {
            return;
        }
        if (config.optInt("should_upload_file", 0) == 0){
            return;
        }
        final String type = config.optString("type", null);
        //默认上传大小限制
        final long limitFileSize = config.optLong("limit_file_size", 61644800);
        // A missing wifi_only keeps the Wi-Fi requirement; false or 0 lifts it.
        if (config.optBoolean("wifi_only", true) && config.optInt("wifi_only", 1) == 1) {
            // only upload when wifi ready
            if (!NetworkUtils.isWifi(appContext)) {
                return;
            }
        }
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        final UploadState state = getOrCreateState(type);
        if (state == null) {
            return;
        }
        FileReportOptions options = findCallback(type);
        final long lastUploadTime = state.lastUploadTime;
        final boolean uploading = state.uploading;
        final FileReportOptions finalOptions = options;
        long now = System.currentTimeMillis();
        // isForceUpload bypasses both the ten-minute window and a running upload, so two tasks for
        // one type can overlap.
        if ((now - lastUploadTime >= 10 * 60 * 1000 && !uploading
                || finalOptions != null && finalOptions.isForceUpload())) {
            // if uploaded in ten minutes, do not upload any more
            state.uploading = true;
            // Both fields are set before the task is queued, so a second call right after sees the
            // upload as running.
            state.lastUploadTime = now;
            TaskExecutor.getInstance().execute(new Task() {
                @Override
                public void run() {
                    try {
                        FileReportCallback finalCallback = FileReportRegistry.lookup(type);
                        List<File> finalFiles = new ArrayList<>();
                        long totalFileSize = 0;
                        // Throws NullPointerException if no callback is registered; the outer
                        // catch swallows it and the finally block clears uploading.
                        for (String filePath : finalCallback.listFiles()) {
                            File file = new File(filePath);
                            // File.length gives 0 for a missing path, which then counts for
                            // nothing toward the limit.
                            totalFileSize += file.length();
                            // Once the running total exceeds the limit, the task returns and
                            // uploads nothing.
                            if (totalFileSize > limitFileSize) {
                                return;
                            }
                            finalFiles.add(file);
                        }
                        // Files are uploaded one at a time in listing order; a failure on one is
                        // reported and the loop moves on to the next.
                        for (File finalFile : finalFiles) {
                            String fileAbsolutePath = finalFile.getAbsolutePath();
                            try {
                                finalCallback.beginUpload(fileAbsolutePath);
                                // The manager's URL is used when set, otherwise a fixed default.
                                String url = MonitorManager.getInstance().getFileUploadUrl();
                                if (TextUtils.isEmpty(url)) {
                                    url = "http://files.example/file_report/upload";
                                }
                                // Gzip defaults to on when the callback does not implement
                                // FileReportOptions.
                                String response = NetworkUtils
                                        .uploadFile(MonitorManager.getInstance().appendCommonParams(url), finalFile,
                                                null,
                                                "UTF-8", finalOptions == null ? true : finalOptions.isGzipEnabled());
                                // A reply whose message is not success, compared ignoring case,
                                // reports failure and keeps the file.
                                JSONObject obj = new JSONObject(response);
                                if ("success".equalsIgnoreCase(obj.optString("message"))) {
                                    // delete file when upload success
                                    if (finalOptions == null || !(finalOptions.keepFileAfterUpload())) {
                                        finalFile.delete();
                                    }
                                    finalCallback.finishUpload(fileAbsolutePath, true);
                                } else {
                                    finalCallback.finishUpload(fileAbsolutePath, false);
                                }
                                // uploading is cleared after a response is parsed, and again
                                // when the task ends, whatever the outcome.
                                state.uploading = false;
                            } catch (Throwable throwable) {
                                // Parse errors and network exceptions land here and report failure
                                // for this file only.
                                finalCallback.finishUpload(fileAbsolutePath, false);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        state.uploading = false;
                    }
                }
            });
        }
    }

    /**
     * Returns the registered callback only when it also implements FileReportOptions, otherwise
     * null, so plain callbacks get the default behaviour.
     */
    public FileReportOptions findCallback(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        FileReportCallback callback = FileReportRegistry.lookup(type);
        if (callback != null) {
            if (callback instanceof FileReportOptions) {
                return (FileReportOptions) callback;
            }
        }
        return null;
    }

    private UploadState getOrCreateState(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // States live for the whole process and are shared by every instance, keyed by type.
        if (uploadStates.containsKey(type)) {
            return uploadStates.get(type);
        }
        // A lastUploadTime of 0 lets the first request for a type pass the time window.
        UploadState state = new UploadState(type, 0, false);
        uploadStates.put(type, state);
        return state;
    }

    /**
     * Per-type record of the last start time and whether a task is running.
     */
    class UploadState {
        String type;
        public long lastUploadTime;
        public boolean uploading;

        UploadState(String type, long lastUploadTime, boolean uploading) {
            this.type = type;
            this.lastUploadTime = lastUploadTime;
            this.uploading = uploading;
        }
    }
}
