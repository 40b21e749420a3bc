/*
 * Background thread that drains log items from LogCacheManager's queues into the writer from
 * LogSwitch.getLogger. Each round moves up to batchSize items while logging is enabled, then
 * sleeps two milliseconds. Every 1001 rounds it reloads the LogSwitch configuration. Items from
 * the log queue are written and handed on to a static queue, while items from the pending queue
 * are written and recycled.
 */
package com.bytedance.article.common.monitor.log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 此工作线程负责从共享对列拿到日志，并写入缓存文件
 */
public class LogStoreThread extends Thread {

    public static final String TAG = "f";
    /**
     * 单次批量处理日志量，避免频繁的flush
     */
    private final int batchSize = 7000;
    /**
     * 循环轮数，如果超过1000，则重新配置一下日志开关
     */
    private int idleCount = 0;
    /**
     * 在使用日志期间的缓存
     */
    private static LinkedBlockingQueue<PooledLogItem> queue = new LinkedBlockingQueue<PooledLogItem>();
    /**
     * 控制本线程的开关
     */
    private volatile boolean running = true;

    public boolean isRunning() {
        return running;
    }

    public LogStoreThread() {
        super("DynamicLogStoreTask");
        if (LogCacheManager.getConfig() != null) {
            LogSwitch.configure(LogCacheManager.getConfig());
        }
    }

    public static LinkedBlockingQueue<PooledLogItem> getQueue() {
        return queue;
    }

    public void stopRunning() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            // Each step moves at most one log-queue item and then empties the pending queue; when
            // the switch is off, a round only counts and sleeps.
            for (int i = 0; LogSwitch.isEnabled() && i < batchSize; i++) {
                transferNext();
                try {
                    flushPending();
                } catch (Exception e) {
                }
            }
            try {
                ++idleCount;
                // idleCount rises on every round, not only idle ones, so the reload happens on the
                // 1001st round whatever the load.
                if (idleCount > 1000 && LogCacheManager.getConfig() != null) {
                    idleCount = 0;
                    LogSwitch.configure(LogCacheManager.getConfig());
                }
                sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从日志对列中取出一条日志写出，并放入共享对列
     */
    private void transferNext() {
        try {
            PooledLogItem item = LogCacheManager.getInstance().getLogQueue().isEmpty() ?
                    null : LogCacheManager.getInstance().getLogQueue().poll();
            if (item != null) {
                LogSwitch.getLogger().getWriter().write(item.toString());
                // Not recycled here, unlike pending items, since it stays reachable through
                // getQueue.
                queue.offer(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 写出待处理对列中的日志项并回收
     */
    private void flushPending() {
        while (!LogCacheManager.getInstance().getPendingQueue().isEmpty()) {
            PooledLogItem item = LogCacheManager.getInstance().getPendingQueue().poll();
            if (item != null) {
                LogSwitch.getLogger().getWriter().write(item.toString());
                item.recycle();
            }
        }
    }
}
