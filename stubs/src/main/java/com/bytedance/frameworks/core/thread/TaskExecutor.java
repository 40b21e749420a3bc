package com.bytedance.frameworks.core.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor SDK's background executor: two daemon threads; tasks that wait for one
 * are taken by priority, higher first.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final AtomicInteger threads = new AtomicInteger();
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(11, (a, b) ->
                    ((ITask) b).getPriority().ordinal() - ((ITask) a).getPriority().ordinal()),
            runnable -> {
                Thread thread = new Thread(runnable, "task-executor-" + threads.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void submit(Task task) {
        pool.execute(task);
    }

    public void execute(Task task) {
        pool.execute(task);
    }
}
