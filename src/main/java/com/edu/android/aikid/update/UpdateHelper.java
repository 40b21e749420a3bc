package com.edu.android.aikid.update;

import android.app.Activity;

import com.ss.android.common.HostConfig;

/**
 * State of the app-update check for UpdateTaskManager: whether a newer version exists, whether it
 * is forced, whether its APK is ready, and whether the normal dialog was shown. Until a check has
 * run there is no newer version. The check, its download and its dialogs are not in this build
 * yet: those calls fail loudly.
 */
public class UpdateHelper {
    private static UpdateHelper instance;

    private final HostConfig hostConfig;
    private final UpdateCheckCallback checkCallback;
    private boolean hasNewVersion;
    private boolean forceUpdate;
    private boolean apkReady;
    private boolean normalDialogShown;
    private boolean tipDialogShowing;

    private UpdateHelper(HostConfig hostConfig, UpdateCheckCallback checkCallback) {
        this.hostConfig = hostConfig;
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
        return tipDialogShowing;
    }

    public void checkUpdateAsync() {
        throw new UnsupportedOperationException("the update check is not in this build");
    }

    public void showTipDialog(Activity activity) {
        throw new UnsupportedOperationException("the update dialogs are not in this build");
    }

    public void showAvailableDialog(Activity activity) {
        throw new UnsupportedOperationException("the update dialogs are not in this build");
    }

    public void startPreDownload() {
        throw new UnsupportedOperationException("the update download is not in this build");
    }
}
