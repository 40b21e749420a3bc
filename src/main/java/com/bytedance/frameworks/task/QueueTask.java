/*
 * Queue worker variant whose inherited handler quits the worker on message 1, which scheduleSecond
 * posts two seconds later.
 */
package com.bytedance.frameworks.task;

import android.os.Message;

import java.util.concurrent.BlockingQueue;

public class QueueTask extends QueueWorker {

	public QueueTask(BlockingQueue<Prioritized> priorityBlockingQueue,
					 String name, String threadType) {
		super(priorityBlockingQueue, name, threadType);
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg == null) {
			return;
		}
		try {
			switch (msg.what) {

				case 1:
					worker.quit();
					break;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void cancelTask(PriorityTask task) {
		if (task != null) {
			// Cancels the task's own pending message 1 on the task's handler, not on this worker's
			// handler.
			task.cancelSecond();
		}
	}
	@Override
	public void scheduleSecond() {
		// Clearing first leaves one pending quit and restarts the two-second wait.
		cancelSecond();
		// 2秒后发送消息1
		handler.sendEmptyMessageDelayed(1, 2000l);
	}
	@Override
	public void cancelSecond() {
		handler.removeMessages(1);

	}
}
