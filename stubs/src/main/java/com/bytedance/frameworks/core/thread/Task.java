package com.bytedance.frameworks.core.thread;

/**
 * Stand-in for the vendor SDK's task base: subclasses give run(); the priority defaults to
 * NORMAL.
 */
public abstract class Task implements ITask {
    private final Priority priority;

    public Task() {
        this(Priority.NORMAL);
    }

    public Task(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
