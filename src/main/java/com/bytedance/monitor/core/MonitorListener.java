package com.bytedance.monitor.core;

/**
 * A part of the monitor that MonitorManager ticks (every 30 s once it is started), to flush what it
 * batched. Implementers give one of the two: flush() runs onTick() unless overridden.
 */
public interface MonitorListener {

    /**
     * Runs on the single tick thread. A slow flush delays every other listener's.
     */
    default void onTick() {
    }

    default void flush() {
        onTick();
    }
}
