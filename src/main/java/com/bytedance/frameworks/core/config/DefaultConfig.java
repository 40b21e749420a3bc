/*
 * Supplies built-in fallback settings: reporting disabled, batches of 100, a buffer of 120, 4
 * retries, and null for every URL list, block list, value and JSON config.
 */
package com.bytedance.frameworks.core.config;

import java.util.List;

import org.json.JSONObject;

public class DefaultConfig implements ConfigProvider {


    @Override
    public long getIntervalMillis() {
        // Ten minutes in milliseconds: 10 * 1000 * 60 = 600000.
        return 10 * 1000 * 60;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public List<String> getBlockList() {
        return null;
    }

    @Override
    public int getMaxBufferSize() {
        return 120;
    }

    @Override
    public List<String> getUrls(String key) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public JSONObject getConfigJson() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 4;
    }

    @Override
    public int getTimeoutSeconds() {
        return 15;
    }

    @Override
    public List<String> getBackupUrls(String key) {
        return null;
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public long getTimeoutMillis() {
        // 40000 ms, separate from getTimeoutSeconds, which ConfigRegistry turns into 15000 ms.
        return 40 * 1000;
    }
}
