package com.edu.android.common.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Makes the popup window that shows a bubble: its own size, not focusable, so that the touches
 * it is shown during (a seek bar's drag) stay with the view underneath.
 */
public class BubblePopupHelper {
    public static PopupWindow create(Context context, BubbleLayout bubble) {
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(bubble);
        // Wrap-content sizes the window to the bubble itself.
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        // Transparent so only the bubble's own shape and colour show, with no window frame around
        // it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popup;
    }
}
