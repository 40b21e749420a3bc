package com.edu.android.common.offline;

import android.net.Uri;

import com.bytedance.ies.offline.UrlFilter;

import java.util.Arrays;
import java.util.List;

/**
 * Which requests an offline package may answer: the pages and their static files (html, scripts,
 * styles, images, fonts), never an API call.
 */
public class OfflineResourceChecker implements UrlFilter {
    private static final List<String> TYPES = Arrays.asList("html", "htm", "js", "css", "png", "jpg",
            "jpeg", "gif", "webp", "svg", "ttf", "woff", "mp3");

    @Override
    public boolean accept(String url) {
        String path = Uri.parse(url).getPath();
        // A path without a file name, such as "/" or "/course/", is taken as a page.
        if (path == null || path.isEmpty() || path.endsWith("/")) {
            return true;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The extension is compared in lower case: "app.JS" passes, "/api/user" (no dot) and
        // "data.json" do not.
        return name.contains(".") && TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }
}
