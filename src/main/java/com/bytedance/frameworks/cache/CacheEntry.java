/*
 * Mutable per-request record of timings, sizes, status, cache hit and extra JSON data, created
 * through a static factory that callers may swap so obtain() can return a subclass.
 */
package com.bytedance.frameworks.cache;

import org.json.JSONObject;

public class CacheEntry<T extends EntryInfo> {

    public interface Factory {
        public CacheEntry create();
    }

    private static Factory factory = new Factory() {
        @Override
        public CacheEntry create() {
            return new CacheEntry();
        }
    };

    /**
     * A null factory is ignored, so obtain always has a factory to call.
     */
    public static void setFactory(Factory factory) {
        if (factory != null) {
            CacheEntry.factory = factory;
        }
    }

    public static CacheEntry obtain() {
        return factory.create();
    }

    public long createdAt;

    public long updatedAt;

    public long loadedAt;

    public long readTime;

    public long writeTime;

    public long parseTime;

    public long fetchTime;

    public long dataSize;

    public long expiresAt;

    /**
     * -1 marks that no error code has been recorded yet.
     */
    public int errorCode = -1;

    public long queueTime;

    public long networkTime;

    public long cacheTime;

    public long totalTime;

    public int status;

    public boolean fromCache;

    public T info;

    public JSONObject extras;

    public String key;

    public boolean hit = false;

    public long flags;

}
