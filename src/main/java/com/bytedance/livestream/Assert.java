/*
 * Each check returns normally when its condition holds and otherwise throws, with a message naming
 * the rejected value where there is one.
 */
package com.bytedance.livestream;

/**
 * Livestream's checks of its state (IllegalStateException) and of its arguments
 * (IllegalArgumentException).
 */
public class Assert {
    public static void oneOf(int state, int... allowed) {
        // The allowed values are scanned in order, so an empty allowed list rejects every state.
        for (int value : allowed) {
            if (value == state) {
                return;
            }
        }
        throw new IllegalStateException("illegal state " + state);
    }

    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalStateException("null object");
        }
    }

    public static void notNullObj(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("null argument");
        }
    }

    public static void inRange(int value, int min, int max) {
        // Both bounds are inclusive: inRange(5, 0, 5) passes and inRange(6, 0, 5) throws.
        if (value < min || value > max) {
            throw new IllegalArgumentException(value + " is not in [" + min + ", " + max + "]");
        }
    }

    public static void notEquals(Object unexpected, Object value) {
        // Null-safe: notEquals(null, null) throws, while notEquals(null, x) passes for any
        // non-null x.
        if (unexpected == null ? value == null : unexpected.equals(value)) {
            throw new IllegalArgumentException("illegal value " + value);
        }
    }
}
