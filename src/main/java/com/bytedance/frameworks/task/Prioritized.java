/*
 * Ordering contract for tasks: a coarse Priority level first, then an int that ranks items within
 * one level.
 */
package com.bytedance.frameworks.task;

/**
 * 优先级接口
 */
public interface Prioritized {

	enum Priority {
		LOW,
		NORMAL,
		HIGH,
		IMMEDIATE
	}

	/**
	 *
	 * @return 优先级，由高到低IMMEDIATE,HIGH,NORMAL,LOW
	 */
	Priority getPriorityLevel();

	/**
	 *
	 * @return 同一优先级内用于排序的数值
	 */
	int getPriority();
}
