package com.bytedance.frameworks.a.b.c.g;

import android.net.Uri;
import android.util.Pair;

import java.util.Map;

/**
 * Stand-in for the vendor's url splitter: a(url, query) gives (scheme://host[:port], path) and,
 * when query is not null, puts the url's query parameters into it.
 */
public class j {
    public static Pair<String, String> a(String url, Map<String, String> query) {
        Uri uri = Uri.parse(url);
        String authority = uri.getEncodedAuthority() == null ? "" : uri.getEncodedAuthority();
        String base = uri.getScheme() + "://" + authority;
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (query != null) {
            for (String name : uri.getQueryParameterNames()) {
                query.put(name, uri.getQueryParameter(name));
            }
        }
        return new Pair<>(base, path);
    }
}
