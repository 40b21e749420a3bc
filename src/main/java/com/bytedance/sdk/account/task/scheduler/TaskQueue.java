/*
 * Task queue whose handler resumes the scheduler on message 1; restart posts that message two
 * seconds later, replacing any pending one.
 */
package com.bytedance.sdk.account.task.scheduler;

import android.os.Message;

import java.util.concurrent.BlockingQueue;

public class TaskQueue extends AbstractTaskQueue {
    public TaskQueue(BlockingQueue<Prioritized> blockingQueue, String str, String str2) {
        super(blockingQueue, str, str2);
    }

    @Override
    public void handleMsg(Message message) {
        if (message == null) {
            return;
        }
        try {
            // Other codes are ignored, and failures from resume are printed, not rethrown.
            if (message.what == 1) {
                this.scheduler.resume();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void cancelTask(PriorityTask priorityTask) {
        // Only removes the task's delayed restart message from scheduleStart; a null task is
        // ignored.
        if (priorityTask != null) {
            priorityTask.cancelStart();
        }
    }

    @Override
    public void restart() {
        cancelRestart();
        this.handler.sendEmptyMessageDelayed(1, 2000L);
    }

    @Override
    public void cancelRestart() {
        this.handler.removeMessages(1);
    }
}
