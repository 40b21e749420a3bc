package com.bytedance.sdk.account.task.scheduler;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Stand-in for the account SDK's scheduler of PriorityTask. An urgent task runs at once on a thread
 * of its own. Others wait in the queue by priority: a task's start message (a second after it is
 * queued) restarts the queue, which resumes two seconds later (TaskQueue) and runs what waits;
 * stop holds the queue until then. A task that has run is marked finished.
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private final TaskQueue queue = new TaskQueue(new PriorityBlockingQueue<Prioritized>(), "TaskScheduler", "account");

    private TaskScheduler() {
        queue.scheduler = this;
    }

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public void runImmediately(final PriorityTask task) {
        new Thread(task.getName()) {
            @Override
            public void run() {
                TaskScheduler.this.run(task);
            }
        }.start();
    }

    public void enqueue(PriorityTask task) {
        queue.add(task);
        task.scheduleStart();
    }

    public void stop() {
        queue.stop();
    }

    public void restart() {
        queue.restart();
    }

    public void resume() {
        queue.resume();
    }

    void run(PriorityTask task) {
        try {
            task.run();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        task.finished.set(true);
    }
}
