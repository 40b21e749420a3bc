package com.bytedance.common.utility;

/** Stand-in for the vendor SDK's string helper: a(s) is "null or empty". */
public class m {
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
