/*
 * Swaps a view in place within its parent: newView takes oldView's index, layout params and id.
 * The method returns whichever view is in the tree afterwards.
 */
package com.edu.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    public static View replaceView(View oldView, View newView) {
        // Every early return hands back oldView, meaning nothing was replaced.
        if (oldView == null || newView == null || oldView == newView) {
            return oldView;
        }
        ViewParent parent = oldView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return oldView;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(oldView);
        if (index < 0) {
            return oldView;
        }
        int oldId = oldView.getId();
        // -1 is View.NO_ID; when oldView has no id, newView keeps its own.
        if (oldId != -1) {
            newView.setId(oldId);
        }
        ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();

        // Removing first and inserting at the saved index keeps sibling order; newView must have
        // no parent, or addView throws.
        group.removeView(oldView);
        group.addView(newView, index, layoutParams);
        return newView;
    }
}
