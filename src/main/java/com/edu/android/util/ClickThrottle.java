/*
 * Global click throttle: shouldAllow is true only if more than 500 ms of uptime has passed since
 * the previous call.
 */
package com.edu.android.util;

import android.os.SystemClock;

public class ClickThrottle {
    private static final long CLICK_THROTTLE_INTERVAL = 500;    //单位是ms
    private static long lastCallTime;

    public static boolean shouldAllow() {
        long curCallTime = SystemClock.uptimeMillis();
        long interval = curCallTime - lastCallTime;
        // Updated even when a click is rejected, so rapid taps keep extending the block.
        lastCallTime = curCallTime;
        return interval > CLICK_THROTTLE_INTERVAL;
    }
}
