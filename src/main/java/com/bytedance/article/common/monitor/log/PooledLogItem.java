/*
 * Reusable log record drawn from ObjectPool; create fills a pooled instance, and toString joins
 * timestamp, message and level with " - ", e.g. "1500 - boot - 3".
 */
package com.bytedance.article.common.monitor.log;

/**
 * 存储日志数据
 */
public class PooledLogItem extends ObjectPool<PooledLogItem> {
    private long timestamp;
    private String message;
    private int level;

    @Override
    protected void reset() {
        this.timestamp = 0l;
        this.message = null;
        this.level = 0;
    }

    public static PooledLogItem obtain() {
        return ObjectPool.acquire(PooledLogItem.class);
    }

    public static PooledLogItem create(long timestamp, String message, int level) {
        PooledLogItem item = obtain();
        item.timestamp = timestamp;
        item.message = message;
        item.level = level;
        return item;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return timestamp + " - " + message + " - " + level;
    }

}
