package com.bytedance.common.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the vendor SDK's UI helper: a(context, text or string id) shows a short toast;
 * a(context, dp) is dp in pixels.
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
}
