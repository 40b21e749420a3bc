package com.bytedance.livestream.modules.utils;

public class ThreadUtils {
    /**
     * Waits up to timeoutMs for the thread to end, going on waiting through interrupts; the
     * interrupt is restored afterwards. A null thread returns at once.
     */
    public static void joinUninterruptibly(Thread thread, long timeoutMs) {
        if (thread == null) {
            return;
        }
        // The deadline is fixed up front, so interrupts never stretch the total wait past
        // timeoutMs.
        long end = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        long left = timeoutMs;
        // A timeoutMs of 0 or less returns at once without joining; join(0) would wait forever.
        while (left > 0) {
            try {
                thread.join(left);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                left = end - System.currentTimeMillis();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
