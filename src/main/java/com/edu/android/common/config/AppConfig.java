package com.edu.android.common.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.edu.android.common.app.AppContext;

/**
 * Build facts of the installed app: the release channel (manifest meta-data "APP_CHANNEL") and
 * the version from the package.
 */
public class AppConfig {
    private static AppConfig instance;

    private String channel = "";
    private String versionName = "";
    private int versionCode;

    /**
     * Synchronized so two threads racing on first use still read the package only once.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
        // Needs AppContext to be set up before the first getInstance.
        AppContext context = AppContext.getInstance();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Without the meta-data the channel stays "", never null.
            if (metaData != null && metaData.getString("APP_CHANNEL") != null) {
                channel = metaData.getString("APP_CHANNEL");
            }
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the running package always exists
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * version name, version code and channel, as the settings page shows them.
     */
    public String getReleaseInfo() {
        // Version "1.2.0", code 120 and channel "beta" give "1.2.0 (120) beta".
        return versionName + " (" + versionCode + ") " + channel;
    }
}
