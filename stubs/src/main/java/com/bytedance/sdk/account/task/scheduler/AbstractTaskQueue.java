package com.bytedance.sdk.account.task.scheduler;

import android.os.Looper;

import com.bytedance.common.utility.handler.CallbackHandler;

import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for the account SDK's task queue that TaskQueue extends: a thread of its own runs the
 * queue's tasks one at a time, by priority, while the queue is not stopped. The subclass's messages
 * come on the main thread through {@link #handler}; {@link #scheduler} is the scheduler it serves.
 * A task the worker takes has its pending start cancelled (cancelTask).
 */
public abstract class AbstractTaskQueue implements CallbackHandler.Callback {
    protected final CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);
    protected TaskScheduler scheduler;
    private final BlockingQueue<Prioritized> queue;
    private final String threadName;
    private boolean stopped = true;
    private Thread worker;

    public AbstractTaskQueue(BlockingQueue<Prioritized> queue, String name, String threadType) {
        this.queue = queue;
        this.threadName = name + "-" + threadType;
    }

    void add(PriorityTask task) {
        queue.add(task);
    }

    synchronized void stop() {
        stopped = true;
    }

    /** Lets the worker take tasks again, starting one if none runs. */
    synchronized void resume() {
        stopped = false;
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(threadName) {
                @Override
                public void run() {
                    PriorityTask task;
                    while ((task = next()) != null) {
                        cancelTask(task);
                        scheduler.run(task);
                    }
                }
            };
            worker.start();
        }
    }

    /** The next task, or null (the worker ends) when the queue is stopped or empty. */
    private synchronized PriorityTask next() {
        PriorityTask task = stopped ? null : (PriorityTask) queue.poll();
        if (task == null) {
            worker = null;
        }
        return task;
    }

    public abstract void cancelTask(PriorityTask task);

    public abstract void restart();

    public abstract void cancelRestart();
}
