package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.j;

/** Stand-in for the vendor's network helper: a(context) is "a network is connected" (as {@link j#c}). */
public class c {
    public static boolean a(Context context) {
        return j.c(context);
    }
}
