package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the vendor SDK's display helper: dp to pixels, the screen's height, toasts of a
 * string id or a text (the icon's drawable id is taken and not shown), and a view's visibility (a
 * missing view is left alone).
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

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void showToastWithIcon(Context context, int iconId, String text) {
        showToast(context, text);
    }
}
