/*
 * Enlarges a view's touchable area by 30dp on each side by installing a TouchDelegate on its
 * parent.
 */
package com.edu.android.common.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.bytedance.common.utility.DisplayUtils;

public class ViewUtils {

    public static void expandTouchArea(final View view) {
        // 点击区域向四周各扩大 30dp
        final int padding = (int)DisplayUtils.dpToPx(view.getContext(), 30.0F);
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                // The view is also forced to enabled, so a disabled view becomes clickable.
                view.setEnabled(true);
                view.getHitRect(r);
                r.top -= padding;
                r.bottom += padding;
                r.left -= padding;
                r.right += padding;
                TouchDelegate delegate = new TouchDelegate(r, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(delegate);
                }
            }
        });
    }

}
