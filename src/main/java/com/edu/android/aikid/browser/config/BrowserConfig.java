package com.edu.android.aikid.browser.config;

import com.bytedance.ies.offline.OfflineCacheConfig;

/**
 * A web page's settings: its offline-package config, when the packages are on.
 */
public class BrowserConfig {
    /**
     * Null until setConfig; a later set replaces it.
     */
    private OfflineCacheConfig config;

    public void setConfig(OfflineCacheConfig config) {
        this.config = config;
    }
}
