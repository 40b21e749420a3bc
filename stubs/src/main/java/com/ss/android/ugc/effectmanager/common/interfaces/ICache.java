package com.ss.android.ugc.effectmanager.common.interfaces;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the effect platform SDK's cache of channels and effects.
 */
public interface ICache {
    /** The cached content of the key, or null. */
    InputStream queryToStream(String key);

    boolean has(String key);

    /** Caches the stream (read to its end and closed) under the key. */
    void save(String key, InputStream in) throws IOException;
}
