/*
 * Base task that orders itself by priority and hands itself to the shared TaskScheduler. post()
 * enqueues it into the sync or async queue, chosen by isAsync(). A handler bound to the main
 * looper turns delayed messages 0 and 1 into the scheduler's runFirst and runSecond.
 */
package com.bytedance.frameworks.task;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.common.utility.handler.CallbackHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务基类，执行具体任务的逻辑
 */

public abstract class PriorityTask implements CallbackHandler.IHandler, Prioritized, Comparable, Runnable {
	private static TaskScheduler scheduler = TaskScheduler.getInstance();

	@Override
	public int compareTo(Object another) {
		return comparePriority((Prioritized) another);
	}



	/**
	 * Set once by post(), so the same task is never enqueued twice.
	 */
	protected final AtomicBoolean scheduled = new AtomicBoolean(false);

	/**
	 * 任务是否已完成
	 */

	protected final AtomicBoolean done = new AtomicBoolean(false);

	/**
	 * 主线程handler，用于延迟处理队列任务
	 */

	private CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(),
			this);
	protected final Priority priorityLevel;

	private int priority;
	private final String name;

	/**
	 * An empty name falls back to the simple class name; the in-level priority stays 0 until
	 * setPriority is called.
	 */
	protected PriorityTask(String name, Priority priority) {
		this.priorityLevel = priority;
		if (EmptyChecker.isEmpty(name)) {
			name = getClass().getSimpleName();
		}
		this.name = name;
	}

	public boolean isDone() {
		return done.get();
	}

	public String getName() {

		return name;
	}

	public final void post() {
		// Only the first call wins the compare-and-set; later calls, even from other threads, do
		// nothing.
		if (scheduled.compareAndSet(false, true)) {
			if (scheduler == null) {
				scheduler = TaskScheduler.getInstance();
			}

			if (isAsync()) {

				scheduler.enqueueAsync(this);
			} else {
				scheduler.enqueueSync(this);
			}
		}
	}


	public boolean isAsync() {
		return false;
	}

	public boolean isRepeating() {
		return false;
	}

	public boolean isTimed() {
		return false;
	}

	@Override
	public Priority getPriorityLevel() {
		return priorityLevel;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public final PriorityTask setPriority(int priority) {
		this.priority = priority;
		return this;

	}

	public int comparePriority(Prioritized another) {
		Priority 我的 = getPriorityLevel();
		Priority 他的 = another.getPriorityLevel();
		if (我的 == null) {
			我的 = Priority.NORMAL;
		}
		if (他的 == null) {
			他的 = Priority.NORMAL;
		}
		// Higher levels sort first: this HIGH (ordinal 2) against LOW (0) gives 0 - 2 = -2. Equal
		// levels compare the ints, so priority 3 against 5 gives -2 and the smaller number comes
		// first.
		return 我的 == 他的 ?
				this.getPriority() - another
						.getPriority() : 他的.ordinal() - 我的.ordinal();
	}

	/**
	 * 通过handler消息池处理队列的第一个任务，和第二个任务。
	 */
	@Override
	public void handleMsg(Message msg) {
		if (msg == null) {
			return;
		}
		// Exceptions are caught so that a failing scheduler call does not propagate out of the
		// main-thread message loop.
		try {
			switch (msg.what) {
				case 0:

					scheduler.runFirst();

					break;
				case 1:

					scheduler.runSecond();

					break;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 设置队列第一个任务时延
	 */
	public void scheduleFirst() {
		// Removing the pending message first keeps at most one delayed runFirst queued and
		// restarts the one-second wait.
		cancelFirst();
		handler.sendEmptyMessageDelayed(0, 1000l);
	}

	/**
	 * 取消队列第一个任务时延
	 */
	public void cancelFirst() {
		handler.removeMessages(0);
	}

	/**
	 * 设置队列第二个任务时延
	 */
	public void scheduleSecond() {
		cancelSecond();
		handler.sendEmptyMessageDelayed(1, 1000l);
	}

	/**
	 * 取消队列第二个任务时延
	 */
	public void cancelSecond() {
		handler.removeMessages(1);
	}

	/**
	 * 由子类重写
	 */
	@Override
	public void run() {
	}
}
