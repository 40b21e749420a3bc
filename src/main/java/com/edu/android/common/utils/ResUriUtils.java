package com.edu.android.common.utils;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResUriUtils {

    private static final Map<String, Integer> nameToIdCache = new ConcurrentHashMap<>();
    private static final Map<Integer, String> idToNameCache = new ConcurrentHashMap<>();

    public static Uri toResUri(Context context, Uri uri) {
        String path = uri.toString();
        Uri newUri;
        if (uri.getPath().startsWith("/drawable")) {
            String name = path.substring(path.lastIndexOf("drawable/") + "drawable/".length());
            int id;
            // Misses are cached too. getIdentifier returns 0 for an unknown name, and that 0 stays
            // in the cache.
            if (nameToIdCache.containsKey(name)) {
                id = nameToIdCache.get(name);
            } else {
                id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                nameToIdCache.put(name, id);
            }
            newUri = Uri.parse("res://" +  uri.getHost() + "/" + id);
        } else {
            newUri = Uri.parse("res://" + path.substring(path.indexOf("://") + "://".length(), path.length()));
        }
        return newUri;
    }
}
