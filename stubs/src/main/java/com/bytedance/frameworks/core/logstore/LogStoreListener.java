package com.bytedance.frameworks.core.logstore;

import java.io.File;

/**
 * Stand-in for the vendor log store's listener: told of each backup that a rolling file appender
 * wrote (the gzipped file).
 */
public interface LogStoreListener {
    void onFileRolled(File backup);
}
