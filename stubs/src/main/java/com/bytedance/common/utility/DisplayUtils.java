package com.bytedance.common.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the vendor SDK's display helper: dp to pixels, the screen's height, and toasts of a
 * string id or a text (the icon's drawable id is taken and not shown).
 */
public class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithIcon(Context context, int iconId, int resId) {
        showToast(context, resId);
    }

    public static void showToastWithIcon(Context context, int iconId, String text) {
        showToast(context, text);
    }
}
