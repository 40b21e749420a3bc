package com.edu.android.common.offline;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.config.ApiHost;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The settings of the web pages' offline packages: the folder the packages are unpacked in
 * (files/offline, a page's file at the path its url has under the prefix), the url prefixes they
 * serve (the app's server, ApiHost) and whether they are on (when the folder is there).
 */
public class OfflineConfig {
    private final File cacheDir = new File(AppContext.getInstance().getFilesDir(), "offline");

    public static OfflineConfig getConfig() {
        // A fresh config each call, so isEnabled sees the folder as it is now.
        return new OfflineConfig();
    }

    public boolean isEnabled() {
        // The folder's presence is the switch; a plain file named "offline" does not count.
        return cacheDir.isDirectory();
    }

    public String getCacheDir() {
        return cacheDir.getPath();
    }

    public List<String> getPatterns() {
        return Collections.singletonList(ApiHost.getHost() + "/");
    }
}
