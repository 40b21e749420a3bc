/*
 * Contract giving tasks a coarse level plus a numeric priority for ordering.
 */
package com.bytedance.sdk.account.task.scheduler;

public interface Prioritized {

    Level getLevel();

    int getPriority();

    enum Level {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
