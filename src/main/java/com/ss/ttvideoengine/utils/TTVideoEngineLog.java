package com.ss.ttvideoengine.utils;

import android.util.Log;

/** The engine's debug log to logcat, off until turnOn(type, 1); turnOn(type, 0) turns it off. */
public class TTVideoEngineLog {
    private static boolean on = false;

    public static void turnOn(int type, int enable) {
        // Any non-zero enable turns it on, 2 included.
        on = enable != 0;
    }

    public static void d(String tag, String msg) {
        if (on) {
            // valueOf logs a null msg as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
