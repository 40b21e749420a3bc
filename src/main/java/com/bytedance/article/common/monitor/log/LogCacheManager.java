package com.bytedance.article.common.monitor.log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The log items waiting for LogStoreThread: the log queue (written and then handed on) and the
 * pending queue (written and recycled); and the log store's config, which nothing sets here.
 */
public class LogCacheManager {
    private static final LogCacheManager INSTANCE = new LogCacheManager();
    /**
     * Volatile so a config written on one thread is seen by the others. It stays null until
     * something sets it.
     */
    private static volatile JSONObject config;
    /**
     * Both queues are concurrent, so writers and LogStoreThread can offer and poll at once without
     * a lock.
     */
    private final Queue<PooledLogItem> logQueue = new ConcurrentLinkedQueue<>();
    private final Queue<PooledLogItem> pendingQueue = new ConcurrentLinkedQueue<>();

    public static LogCacheManager getInstance() {
        return INSTANCE;
    }

    public static JSONObject getConfig() {
        return config;
    }

    public Queue<PooledLogItem> getLogQueue() {
        return logQueue;
    }

    public Queue<PooledLogItem> getPendingQueue() {
        return pendingQueue;
    }
}
