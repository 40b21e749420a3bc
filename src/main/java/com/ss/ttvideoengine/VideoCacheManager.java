package com.ss.ttvideoengine;

import java.util.HashMap;
import java.util.Map;

/** The cache files the engine's players write, by media file key. */
public class VideoCacheManager {
    private static final VideoCacheManager instance = new VideoCacheManager();

    /**
     * A later path for the same key replaces the earlier one; nothing here removes entries.
     */
    private final Map<String, String> cacheFiles = new HashMap<String, String>();

    public static VideoCacheManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that adds from several threads do not corrupt the HashMap.
     */
    public synchronized void addCacheInfo(String key, String path) {
        this.cacheFiles.put(key, path);
    }
}
