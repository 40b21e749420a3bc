/*
 * Performs one-time setup that creates a CrashDispatcher, gets the CrashRecognizer for the context
 * and preset params, sets the dispatcher as its listener before calling init, and ignores repeat
 * calls.
 */
package com.bytedance.article.common.analytics;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * init CrashDispatcher and CrashRecognizer
 */

public class StatsInitializer {
    private static CrashMonitor tracker;
    private static CrashDispatcher listener;
    private static boolean initialized;

    public static void init(Context context, Map<String, String> presetParams) {
        // Argument checks run before the initialized check, so even a repeat call with a
        // non-Application context throws.
        if (context == null || presetParams == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("context must not be null or not application");
        }

        if (initialized) return;
        initialized = true;

        listener = new CrashDispatcher(context);
        tracker = CrashRecognizer.getInstance(context, presetParams);
        tracker.setListener(listener);
        tracker.init(context);
    }
}
