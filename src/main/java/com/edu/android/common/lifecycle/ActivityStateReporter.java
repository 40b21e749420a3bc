/*
 * Hooks that ActivityTracker calls when its started-activity count leaves or returns to zero; both
 * bodies are empty.
 */
package com.edu.android.common.lifecycle;

import android.app.Activity;

public class ActivityStateReporter {
    public ActivityStateReporter() {
    }

    public static void reportStarted(Activity activity) {
    }

    public static void reportStopped(Activity activity) {
    }
}
