/*
 * Creates threads named from a prefix and a per-factory counter, so the first is "prefix-1", the
 * next "prefix-2", and so on.
 */
package com.android.ttcjpaysdk.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private AtomicInteger counter;
    private String prefix;
    private boolean daemon;

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.counter = new AtomicInteger();
        this.prefix = prefix;
        this.daemon = daemon;
    }

    public Thread newThread(Runnable runnable) {
        int index = this.counter.incrementAndGet();
        String name = this.prefix + "-" + index;
        Thread thread = new Thread(runnable, name);
        // Only a false flag changes anything: the threads become non-daemon at normal priority 5.
        // With true they keep the daemon status and priority inherited from the creating thread.
        if (!this.daemon) {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
        }

        return thread;
    }
}
