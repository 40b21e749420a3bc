package com.bytedance.common.utility;

/**
 * Stand-in for the vendor SDK's emptiness check: null or "" is empty.
 */
public class EmptyChecker {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
