package com.bytedance.frameworks.task;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Stand-in for the vendor's scheduler of PriorityTask. A sync task runs on the main thread a second
 * after it is posted (its first message: runFirst takes the waiting sync task of highest
 * priority). An async task goes to the worker thread of a QueueTask; if it still waits a second
 * later (its second message), runSecond starts a worker again, as the one it was given to may have
 * just quit.
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private final PriorityBlockingQueue<Prioritized> syncQueue = new PriorityBlockingQueue<>();
    private final QueueTask asyncQueue = new QueueTask(new PriorityBlockingQueue<Prioritized>(), "TaskScheduler", "async");

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public void enqueueAsync(PriorityTask task) {
        task.scheduleSecond();
        asyncQueue.add(task);
    }

    public void enqueueSync(PriorityTask task) {
        syncQueue.add(task);
        task.scheduleFirst();
    }

    public void runFirst() {
        PriorityTask task = (PriorityTask) syncQueue.poll();
        if (task != null) {
            task.run();
            task.done.set(true);
        }
    }

    public void runSecond() {
        asyncQueue.start();
    }
}
