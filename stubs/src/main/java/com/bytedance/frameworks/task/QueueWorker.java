package com.bytedance.frameworks.task;

import android.os.Looper;

import com.bytedance.common.utility.handler.CallbackHandler;

import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for the vendor's queue worker that QueueTask extends: a thread of its own runs the
 * queue's tasks one at a time, by priority. The subclass's messages come on the main thread
 * through {@link #handler}. While the queue is empty the worker asks for the second message
 * (scheduleSecond: QueueTask quits the worker two seconds later); a new task cancels it, and a task
 * the worker takes has its own second message cancelled (cancelTask).
 */
public abstract class QueueWorker implements CallbackHandler.IHandler {
    protected final CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);
    protected Worker worker;
    private final BlockingQueue<Prioritized> queue;
    private final String threadName;

    public QueueWorker(BlockingQueue<Prioritized> queue, String name, String threadType) {
        this.queue = queue;
        this.threadName = name + "-" + threadType;
    }

    public void add(PriorityTask task) {
        queue.add(task);
        start();
    }

    /** Starts a worker when tasks wait and none runs. */
    public synchronized void start() {
        cancelSecond();
        if (!queue.isEmpty() && (worker == null || !worker.isAlive() || worker.quitting)) {
            worker = new Worker(threadName);
            worker.start();
        }
    }

    public abstract void cancelTask(PriorityTask task);

    public abstract void scheduleSecond();

    public abstract void cancelSecond();

    protected class Worker extends Thread {
        private volatile boolean quitting;

        Worker(String name) {
            super(name);
        }

        public void quit() {
            quitting = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!quitting) {
                Prioritized next = queue.poll();
                if (next == null) {
                    scheduleSecond();
                    try {
                        next = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                PriorityTask task = (PriorityTask) next;
                cancelTask(task);
                try {
                    task.run();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                task.done.set(true);
            }
        }
    }
}
