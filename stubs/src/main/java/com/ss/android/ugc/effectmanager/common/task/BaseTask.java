package com.ss.android.ugc.effectmanager.common.task;

import android.os.Handler;

/**
 * Stand-in for the effect platform SDK's task that reports to a handler: each result is sent as a
 * message with the task's id (the panel that asked) on it.
 */
public abstract class BaseTask extends Task {
    private final Handler handler;
    private final String taskId;
    private final String type;
    private volatile boolean canceled;

    public BaseTask(Handler handler, String taskId, String type) {
        this.handler = handler;
        this.taskId = taskId;
        this.type = type;
    }

    protected void sendMessage(int what, BaseTaskResult result) {
        result.setTaskId(taskId);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
