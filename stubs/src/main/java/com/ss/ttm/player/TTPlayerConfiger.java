package com.ss.ttm.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native player's global settings: values kept by key and read back as text
 * (the default when a key was never set; key 14, the player version, never is here).
 */
public class TTPlayerConfiger {
    private static final Map<Integer, String> values = new HashMap<Integer, String>();

    public static synchronized void setValue(int key, boolean value) {
        values.put(key, String.valueOf(value));
    }

    public static synchronized void setValue(int key, int value) {
        values.put(key, String.valueOf(value));
    }

    public static synchronized String getValue(int key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
