package com.bytedance.common.utility;

import android.content.Context;

/** Stand-in for the vendor SDK's display helper: dp to pixels, and the screen's height. */
public class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
