/*
 * Version-related contract: start, an outdated-version flag, a listener for finished checks,
 * update and no-update dialogs, and the current version name.
 */
package com.edu.android.common.depend.api;

import android.app.Activity;

public interface PlayerService {
    interface VersionCheckedListener {
        void onVersionChecked();
    }

    public void start();

    public boolean isVersionOut();

    public void registerVersionCheckedListener(VersionCheckedListener listener);

    public void showNormalUpdateDialog(Activity activity);

    public void showNoUpdateDialog(Activity activity);

    public String getCurrentVersionName();
}
