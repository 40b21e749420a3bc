package com.edu.android.common.utils;

import android.app.Activity;

import com.edu.android.aikid.R;
import com.edu.android.common.activity.AbsActivity;

/**
 * Enter and exit animations by transition type: 1 shows the activity and closes it without
 * animation (the splash); every other type keeps the system's own. BaseActivity turns
 * overridePendingTransition off, so this goes through overridePendingTransition2.
 */
public class ActivityTransitions {
    public static void applyEnterTransition(Activity activity, int type) {
        apply(activity, type);
    }

    public static void applyExitTransition(Activity activity, int type) {
        apply(activity, type);
    }

    private static void apply(Activity activity, int type) {
        // Enter and exit follow the same rule; an activity that is not an AbsActivity keeps the
        // system animation even for type 1.
        if (type == 1 && activity instanceof AbsActivity) {
            ((AbsActivity) activity).overridePendingTransition2(R.anim.none, R.anim.none);
        }
    }
}
