package com.ss.android.ugc.effectmanager.common.task;

/**
 * Stand-in for the effect platform SDK's unit of work, which its TaskManager runs.
 */
public abstract class Task {
    public abstract void execute();
}
