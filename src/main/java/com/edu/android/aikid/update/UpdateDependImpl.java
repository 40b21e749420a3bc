/*
 * Implements PlayerService by passing each call to the UpdateTaskManager or UpdateHelper
 * singleton. Through it the common layer can query update state and the current version name, show
 * the latest-version or update-available dialog, and register version-check listeners. It keeps no
 * state of its own.
 */
package com.edu.android.aikid.update;

import android.app.Activity;
import android.support.annotation.Keep;

import com.edu.android.common.depend.api.PlayerService;

@Keep
public class UpdateDependImpl implements PlayerService {

    public UpdateDependImpl() {

    }

    @Override
    public boolean isVersionOut() {
        return UpdateTaskManager.getInstance().hasPendingUpdate();
    }

    public boolean isVersionChecked() {
        return UpdateTaskManager.getInstance().isReady();
    }

    public String getUpdateTip() {
        return UpdateHelper.getInstance().getWhatsNew();
    }

    @Override
    public String getCurrentVersionName() {
        return UpdateHelper.getInstance().getCurrentVersionName();
    }

    @Override
    public void showNoUpdateDialog(Activity activity) {
        UpdateHelper.getInstance().showLatestDialog(activity);
    }

    @Override
    public void showNormalUpdateDialog(Activity activity) {
        UpdateHelper.getInstance().showAvailableDialog(activity);
    }

    @Override
    public void registerVersionCheckedListener(VersionCheckedListener versionCheckedListener) {
        UpdateTaskManager.getInstance().addListener(versionCheckedListener);
    }

    @Override
    public void start() {
        UpdateTaskManager.getInstance().registerLifecycleCallbacks();
    }
}
