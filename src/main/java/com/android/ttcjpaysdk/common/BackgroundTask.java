/*
 * Runs work on one of two shared thread pools. execute() submits this object either to a
 * five-thread fixed pool or to an unbounded cached pool, as chosen at construction, and run() then
 * calls the stored task if one is set.
 */
package com.android.ttcjpaysdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundTask implements Runnable {
    protected static final AtomicInteger threadCounter = new AtomicInteger();
    /**
     * Both pools are static, so every instance shares their threads.
     */
    static final ExecutorService cachedPool = Executors.newCachedThreadPool(new NamedThreadFactory("TTCJThreadIncubator-cached", true));
    static final ExecutorService fixedPool = Executors.newFixedThreadPool(5, new NamedThreadFactory("TTCJThreadIncubator-fixed", true));
    private final boolean useFixedPool;
    private Runnable task;

    public BackgroundTask() {
        this(false);
    }

    public BackgroundTask(boolean useFixedPool) {
        this.useFixedPool = useFixedPool;
    }

    public void run() {
        if (this.task != null) {
            this.task.run();
        }

    }

    public void execute() {
        if (this.useFixedPool) {
            fixedPool.submit(this);
        } else {
            cachedPool.submit(this);
        }
    }
}
