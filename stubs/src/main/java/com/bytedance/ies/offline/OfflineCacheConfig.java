package com.bytedance.ies.offline;

import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's offline-package SDK (its other entry is com.bytedance.ies.a.a_2): while
 * enabled, a request whose url starts with one of the prefixes (patterns), and that the app's
 * filter accepts, is answered from the cache folder by the file at the url's rest (without query;
 * index.html for a folder), when the folder holds it.
 */
public class OfflineCacheConfig {
    private final String cacheDir;
    private List<String> patterns = new ArrayList<>();
    private UrlFilter urlFilter;
    private boolean enabled;

    private OfflineCacheConfig(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static OfflineCacheConfig create(String cacheDir) {
        return new OfflineCacheConfig(cacheDir);
    }

    public OfflineCacheConfig setPatterns(List<String> patterns) {
        this.patterns = patterns;
        return this;
    }

    public OfflineCacheConfig setUrlFilter(UrlFilter urlFilter) {
        this.urlFilter = urlFilter;
        return this;
    }

    public OfflineCacheConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** The file's answer, or null for the network. */
    public WebResourceResponse shouldInterceptRequest(String url) {
        if (!enabled || url == null || (urlFilter != null && !urlFilter.accept(url))) {
            return null;
        }
        for (String prefix : patterns) {
            if (!url.startsWith(prefix)) {
                continue;
            }
            String rest = url.substring(prefix.length()).replaceAll("[?#].*", "");
            File file = new File(cacheDir, rest.isEmpty() || rest.endsWith("/") ? rest + "index.html" : rest);
            if (!file.isFile()) {
                return null;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            try {
                return new WebResourceResponse(type == null ? "application/octet-stream" : type, "utf-8",
                        new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
