package com.bytedance.frameworks.core.logstore.internal.core;

/**
 * Stand-in for the vendor log store's width of a conversion: no padding (-1), no truncation.
 */
public class FormatInfo {
    public int minLength = -1;
    public int maxLength = Integer.MAX_VALUE;
    public boolean leftAlign = false;

    public void reset() {
        minLength = -1;
        maxLength = Integer.MAX_VALUE;
        leftAlign = false;
    }
}
