package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the vendor SDK's UI helper: a(context, text or string id) shows a short toast;
 * a(context, dp) is dp in pixels; a(context) the screen's width in pixels; a(view, visibility)
 * sets a view's visibility (none for null); a(color, alpha) is the colour with that alpha.
 */
public class n {
    public static void a(Context context, String text) {
        if (context != null && !m.a(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void a(Context context, int resId) {
        if (context != null) {
            a(context, context.getString(resId));
        }
    }

    public static float a(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void a(View view, int visibility) {
        DisplayUtils.setViewVisibility(view, visibility);
    }

    public static int a(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
