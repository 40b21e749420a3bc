package com.edu.android.aikid.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.article.common.network.ICommonApi;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.config.AppConfig;
import com.edu.android.common.utils.FileUriUtils;
import com.ss.android.common.HostConfig;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

/**
 * The app-update check, the APK download and its install. checkUpdateAsync asks the server on a
 * worker thread (GET /ey/update/v1/check with the app's version_code, channel and AppLog
 * device_id) and reports the end of the check on the main thread through the check callback's
 * cancel(), after which UpdateTaskManager decides what to show. The APK of the newer version is
 * downloaded by FileDownloader into files/update/&lt;version_code&gt;.apk (through a .part file, so
 * that a file under the final name is always whole) and installed with ACTION_VIEW. A silent
 * pre-download reports its end through the check callback again, which then finds the APK ready.
 */
public class UpdateHelper {
    private static final String CHECK_PATH = "/ey/update/v1/check";

    /**
     * null until initialize runs; getInstance returns null before then.
     */
    private static UpdateHelper instance;

    private final Context context;
    private final UpdateCheckCallback checkCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadProgress progress = new DownloadProgress();

    /**
     * These are set by check on its thread and read on the main thread after the post that follows
     * it.
     */
    private boolean hasNewVersion;
    private boolean forceUpdate;
    private int newVersionCode;
    private String newVersionName = "";
    private String whatsNew = "";
    private String apkUrl;
    private boolean apkReady;
    private boolean normalDialogShown;
    private UpdateTipDialog tipDialog;
    private UpdateCallback uiCallback;
    private FileDownloader downloader;
    private boolean silentDownload;
    /**
     * The last percent posted. It is -1 at each download start, so 0% is posted too.
     */
    private int postedPercent;

    private UpdateHelper(HostConfig hostConfig, UpdateCheckCallback checkCallback) {
        this.context = hostConfig.getContext();
        this.checkCallback = checkCallback;
    }

    public static synchronized void initialize(HostConfig hostConfig, UpdateCheckCallback checkCallback) {
        instance = new UpdateHelper(hostConfig, checkCallback);
    }

    public static synchronized UpdateHelper getInstance() {
        return instance;
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isApkReady() {
        return apkReady;
    }

    public boolean isNormalDialogShown() {
        return normalDialogShown;
    }

    public void markNormalDialogShown() {
        normalDialogShown = true;
    }

    public boolean isTipDialogShowing() {
        return tipDialog != null && tipDialog.isShowing();
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    /** The installed version's name, as the manifest gives it. */
    public String getCurrentVersionName() {
        PackageInfo info = packageInfo();
        // Empty rather than null when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public void setUiCallback(UpdateCallback callback) {
        uiCallback = callback;
    }

    /** Asks the server for a newer version; the check callback hears when it ends, found or not. */
    public void checkUpdateAsync() {
        new Thread("update-check") {
            @Override
            public void run() {
                check();
                // Posted whether the check found a version, found none or failed, so the callback
                // always hears the end.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkCallback.cancel();
                    }
                });
            }
        }.start();
    }

    private void check() {
        PackageInfo info = packageInfo();
        try {
            // version_code is 0 when the package info cannot be read.
            String query = "?version_code=" + (info == null ? 0 : info.versionCode)
                    + "&channel=" + URLEncoder.encode(AppConfig.getInstance().getChannel(), "UTF-8")
                    + "&device_id=" + URLEncoder.encode(com.ss.android.common.c.b_2.l(), "UTF-8");
            ICommonApi api = com.bytedance.ttnet.e.d.a(ApiHost.getHost(), ICommonApi.class);
            JSONObject result = new JSONObject(api.get(-1, CHECK_PATH + query, null, true).a().e());
            // A missing err_no counts as -1. Only err_no 0 with a data object is read.
            JSONObject data = result.optInt("err_no", -1) == 0 ? result.optJSONObject("data") : null;
            // With no new version, every field keeps its value, hasNewVersion included.
            if (data == null || !data.optBoolean("has_new")) {
                return;
            }
            newVersionCode = data.optInt("version_code");
            newVersionName = data.optString("version_name");
            whatsNew = data.optString("whats_new");
            apkUrl = data.optString("apk_url");
            forceUpdate = data.optBoolean("force");
            // An APK already in place under the same version_code counts as ready, so it is not
            // downloaded again.
            apkReady = apkFile().exists();
            // Set last, so hasNewVersion becomes true only after the other fields are filled.
            hasNewVersion = true;
        } catch (Exception e) {
            com.bytedance.common.utility.h.e("UpdateHelper", "update check failed: " + e);
        }
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private File apkFile() {
        // version_code 120 gives files/update/120.apk. Before a check finds a version,
        // newVersionCode is 0.
        return new File(new File(context.getFilesDir(), "update"), newVersionCode + ".apk");
    }

    private String newVersionTitle() {
        return context.getString(R.string.update_new_version_title, newVersionName);
    }

    /** The forced-update dialog; it cannot be closed without updating or leaving the app. */
    public void showTipDialog(Activity activity) {
        tipDialog = new UpdateTipDialog(activity, newVersionTitle(), whatsNew);
        tipDialog.show();
    }

    /** The normal-update dialog; without an activity there is nothing to show it on. */
    public void showAvailableDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new UpdateAvailableDialog(activity, newVersionTitle(), whatsNew).show();
    }

    public void showLatestDialog(Activity activity) {
        new LatestVersionDialog(activity, context.getString(R.string.update_latest_title),
                context.getString(R.string.update_latest_content, getCurrentVersionName())).show();
    }

    public boolean isDownloading() {
        return downloader != null;
    }

    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /** Installs the APK when it is already downloaded; false when it must be downloaded first. */
    public boolean installIfDownloaded() {
        // Both the flag and the file are checked, since the file may have gone after the flag was
        // set.
        if (!apkReady || !apkFile().exists()) {
            return false;
        }
        installApk();
        return true;
    }

    /** A download that the user asked for: the dialog hears its progress and its end. */
    public void startDownload() {
        download(false);
    }

    /** A silent download: when it ends, the check callback hears again and finds the APK ready. */
    public void startPreDownload() {
        download(true);
    }

    private void download(final boolean silent) {
        // One download at a time: a call while one runs does nothing. apkUrl is null only until a
        // check finds a version.
        if (downloader != null || apkUrl == null) {
            return;
        }
        final File apk = apkFile();
        final File part = new File(apk.getPath() + ".part");
        apk.getParentFile().mkdirs();
        // A part file left from an earlier download is dropped, so the download starts from empty.
        part.delete();
        final FileDownloader fileDownloader = new FileDownloader(this, context);
        // Set before the thread starts, so isDownloading is true at once.
        downloader = fileDownloader;
        silentDownload = silent;
        postedPercent = -1;
        if (!silent && uiCallback != null) {
            uiCallback.onDownloadStart();
        }
        // Copied, so a later check that changes apkUrl does not change this download.
        final String url = apkUrl;
        new Thread("update-download") {
            @Override
            public void run() {
                // A failed rename counts as a failed download too.
                final boolean ok = fileDownloader.download(url, part.getPath(), false, new Exception[1])
                        && part.renameTo(apk);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread, where isDownloading and the progress post
                        // also read it.
                        downloader = null;
                        apkReady = ok;
                        // A failed silent download tells no one.
                        if (silent) {
                            if (ok) {
                                checkCallback.cancel();
                            }
                        } else if (uiCallback != null) {
                            if (ok) {
                                uiCallback.onDownloadSuccess(apk);
                            } else if (fileDownloader.cancelled) {
                                uiCallback.onDownloadCancel();
                            } else {
                                uiCallback.onDownloadFail();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /** Hands the downloaded APK to the package installer. */
    public void installApk() {
        Uri uri = FileUriUtils.toUri(context, apkFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start it; the read grant lets the
        // installer open the file uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** FileDownloader, on its thread: the size of the APK (-1 when the server sends it chunked). */
    void updateDownloadSize(int total, String etag, boolean useDefaultWebView) {
        // Reset under the same lock that updateProgress uses.
        synchronized (progress) {
            progress.total = total;
            progress.current = 0;
        }
    }

    /** FileDownloader, on its thread: bytes so far; the dialog hears each new whole percent. */
    void updateProgress(int done, int total) {
        final int percent;
        synchronized (progress) {
            progress.current = done;
            // The multiply is done in long so that bytes times 100 cannot overflow an int. For
            // example, 5,000,000 of 20,000,000 bytes gives 25. A total of 0 or -1 gives 0.
            percent = progress.total > 0 ? (int) (progress.current * 100L / progress.total) : 0;
            // Only a new whole percent is posted, so a download makes at most about 101 posts.
            if (percent == postedPercent) {
                return;
            }
            postedPercent = percent;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped if, by the time it runs, the download has ended or is a silent one.
                if (uiCallback != null && downloader != null && !silentDownload) {
                    uiCallback.onDownloadProgress(percent);
                }
            }
        });
    }
}
