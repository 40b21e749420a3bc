package com.bytedance.ies.a;

import android.webkit.WebResourceResponse;

import com.bytedance.ies.offline.OfflineCacheConfig;
import com.bytedance.ies.offline.UrlFilter;

import java.util.List;

/**
 * Stand-in for the vendor's offline-package SDK, the builder form: a(folder), a(url prefixes),
 * a(the app's filter), a(enabled); the work is {@link OfflineCacheConfig}'s.
 */
public class a_2 {
    private final OfflineCacheConfig config;

    private a_2(String cacheDir) {
        config = OfflineCacheConfig.create(cacheDir);
    }

    public static a_2 a(String cacheDir) {
        return new a_2(cacheDir);
    }

    public a_2 a(List<String> prefixes) {
        config.setPatterns(prefixes);
        return this;
    }

    public a_2 a(UrlFilter checker) {
        config.setUrlFilter(checker);
        return this;
    }

    public a_2 a(boolean enabled) {
        config.setEnabled(enabled);
        return this;
    }

    public WebResourceResponse shouldInterceptRequest(String url) {
        return config.shouldInterceptRequest(url);
    }
}
