package com.edu.android.common.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bytedance.frameworks.core.config.DefaultConfig;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.config.AppConfig;
import com.ss.android.crash.CrashManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of crash capture and the monitor: the common params of their reports (release
 * channel, version, and the device and install ids once the device registration has made them)
 * and the monitor's upload config: on, to "/monitor/collect/" on the stats server
 * (ApiHost.STATS_HOST); the other values are the defaults.
 */
public class StatsConfig extends DefaultConfig implements CrashManager.ICommonParams {
    private final Context context;

    StatsConfig(Context context) {
        // The application context is kept, so holding this config never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public List<String> getUrls(String key) {
        return Collections.singletonList(ApiHost.STATS_HOST + "/" + key + "/collect/");
    }

    @Override
    public Map<String, Object> getCommonParams() {
        // The map is rebuilt on each call, so the ids appear as soon as the registration has made
        // them. Insertion order is kept.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("channel", AppConfig.getInstance().getChannel());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("version_code", String.valueOf(info.versionCode));
            params.put("version_name", info.versionName);
        } catch (Exception e) {
            // the running package always exists
        }
        String deviceId = com.ss.android.common.c.b_2.l();
        if (!TextUtils.isEmpty(deviceId)) {
            // The install id is sent only together with a device id.
            params.put("device_id", deviceId);
            params.put("iid", com.ss.android.common.c.b_2.h());
        }
        return params;
    }
}
