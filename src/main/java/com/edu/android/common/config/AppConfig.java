package com.edu.android.common.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.edu.android.common.app.AppContext;

/**
 * Build facts of the installed app: the release channel (manifest meta-data "APP_CHANNEL").
 */
public class AppConfig {
    private static AppConfig instance;

    private String channel = "";

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
        AppContext context = AppContext.getInstance();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString("APP_CHANNEL") != null) {
                channel = metaData.getString("APP_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the running package always exists
        }
    }

    public String getChannel() {
        return channel;
    }
}
