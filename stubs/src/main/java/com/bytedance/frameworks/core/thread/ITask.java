package com.bytedance.frameworks.core.thread;

/**
 * Stand-in for the vendor SDK's task type: a unit of background work with a priority, run by
 * {@link TaskExecutor}.
 */
public interface ITask extends Runnable {

    /** Later constants run first when tasks wait for a thread. */
    enum Priority {
        NORMAL,
        HIGHT
    }

    Priority getPriority();
}
