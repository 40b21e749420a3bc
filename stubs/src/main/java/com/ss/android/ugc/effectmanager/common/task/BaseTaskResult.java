package com.ss.android.ugc.effectmanager.common.task;

/**
 * Stand-in for the effect platform SDK's task result: the id of the task that sent it.
 */
public class BaseTaskResult {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
