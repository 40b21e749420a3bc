/*
 * Each setter returns this, so the settings chain.
 */
package com.ss.android.account.token;

/** Stand-in for the token manager's settings: a(enabled), a(refresh interval ms), a(monitor). */
public class b_2 {
    private boolean enabled;
    private long interval;
    private g monitor;

    public b_2 a(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public b_2 a(long interval) {
        this.interval = interval;
        return this;
    }

    public b_2 a(g monitor) {
        this.monitor = monitor;
        return this;
    }

    long interval() {
        return interval;
    }

    g monitor() {
        return monitor;
    }
}
