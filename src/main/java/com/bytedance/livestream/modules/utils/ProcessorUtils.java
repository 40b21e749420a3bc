package com.bytedance.livestream.modules.utils;

public class ProcessorUtils {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        // Whitespace is not empty: " " returns false.
        return text == null || text.length() == 0;
    }
}
