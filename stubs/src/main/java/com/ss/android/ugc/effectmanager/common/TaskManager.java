package com.ss.android.ugc.effectmanager.common;

import com.ss.android.ugc.effectmanager.common.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the effect platform SDK's task runner: the tasks run one after the other on a
 * thread of its own, and report through their handlers.
 */
public class TaskManager {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void commit(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
