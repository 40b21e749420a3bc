/*
 * Base for schedulable tasks: start hands the task to the shared TaskScheduler at most once,
 * either to run at once or to be enqueued, and compareTo orders tasks by level and then by
 * priority. Each task also owns a main-thread handler through which it posts delayed stop or
 * restart requests to the scheduler, cancelling any still-pending request of the same kind first.
 */
package com.bytedance.sdk.account.task.scheduler;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.common.utility.handler.CallbackHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PriorityTask implements CallbackHandler.Callback, Prioritized, Comparable, Runnable {
    protected final Prioritized.Level level;
    private int priority;
    /**
     * Shared by every task; start fetches it again if it is null.
     */
    private static TaskScheduler scheduler = TaskScheduler.getInstance();
    private final String name;
    protected final AtomicBoolean finished = new AtomicBoolean(false);
    protected final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so handleMsg runs on the main thread.
     */
    private CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException unless obj implements Prioritized.
        return comparePriority((Prioritized) obj);
    }

    protected PriorityTask(String str, Prioritized.Level level) {
        this.level = level;
        // When EmptyChecker reports the given name empty, the subclass's simple class name is used
        // instead.
        this.name = EmptyChecker.isEmpty(str) ? getClass().getSimpleName() : str;
    }

    public boolean isFinished() {
        return this.finished.get();
    }

    public String getName() {
        return this.name;
    }

    public final void start() {
        // Only the first call to start schedules the task; later calls do nothing while started
        // stays true.
        if (this.started.compareAndSet(false, true)) {
            if (scheduler == null) {
                scheduler = TaskScheduler.getInstance();
            }
            // Urgent tasks skip the queue through runImmediately.
            if (isUrgent()) {
                scheduler.runImmediately(this);
            } else {
                scheduler.enqueue(this);
            }
        }
    }

    public boolean isUrgent() {
        return false;
    }

    public boolean isExclusive() {
        return false;
    }

    public boolean isRepeating() {
        return false;
    }

    @Override
    public Prioritized.Level getLevel() {
        return this.level;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    public final PriorityTask setPriority(int i) {
        this.priority = i;
        return this;
    }

    // Higher levels sort first; within the same level, lower priority values sort first.
    public int comparePriority(Prioritized other) {
        Prioritized.Level level = getLevel();
        Prioritized.Level level2 = other.getLevel();
        // A null level on either side is treated as NORMAL.
        if (level == null) {
            level = Prioritized.Level.NORMAL;
        }
        if (level2 == null) {
            level2 = Prioritized.Level.NORMAL;
        }
        // Example: HIGH (ordinal 2) against LOW (ordinal 0) gives 0 - 2 = -2, so this task sorts
        // first; two NORMAL tasks with priorities 3 and 5 give 3 - 5 = -2.
        return level == level2 ? getPriority() - other.getPriority() : level2.ordinal() - level.ordinal();
    }

    @Override
    public void handleMsg(Message message) {
        if (message == null) {
            return;
        }
        try {
            // Message 0 stops the scheduler and 1 restarts it; other codes are ignored, and any
            // failure is printed rather than rethrown.
            switch (message.what) {
                case 0:
                    scheduler.stop();
                    break;
                case 1:
                    scheduler.restart();
                    break;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void scheduleStop() {
        // Removing a pending stop first makes repeated calls push the single stop to one second
        // after the latest call.
        cancelStop();
        this.handler.sendEmptyMessageDelayed(0, 1000L);
    }

    public void cancelStop() {
        this.handler.removeMessages(0);
    }

    public void scheduleStart() {
        // Same rule as scheduleStop: only one delayed restart is pending at a time.
        cancelStart();
        this.handler.sendEmptyMessageDelayed(1, 1000L);
    }

    public void cancelStart() {
        this.handler.removeMessages(1);
    }

    @Override
    public void run() {
    }
}
