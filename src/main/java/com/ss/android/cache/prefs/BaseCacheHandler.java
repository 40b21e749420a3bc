package com.ss.android.cache.prefs;

/**
 * A store of cached strings and string arrays by key; subclasses say where they are kept.
 */
public abstract class BaseCacheHandler {

    /**
     * Subclasses decide what an unknown key returns; no rule for null is set here.
     */
    protected abstract void cacheString(String key, String value);

    protected abstract String getCachedString(String key);

    protected abstract String[] getCachedStringArray(String key);

    protected abstract void cacheStringArray(String key, String[] value);
}
