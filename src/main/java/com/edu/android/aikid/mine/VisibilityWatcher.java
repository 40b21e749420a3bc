package com.edu.android.aikid.mine;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when a view starts and stops showing: it shows while it is in a window with itself and
 * all its parents visible. Hiding its fragment or closing its screen hides it.
 */
public class VisibilityWatcher {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private Listener listener;
    private boolean visible;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void watch(final View view) {
        // Each watch() call adds listeners that stay on the view for its life.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // isShown checks the view and every parent for visibility; attachment is checked
                // separately.
                update(view.isAttachedToWindow() && view.isShown());
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                update(view.isShown());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A detached view always counts as hidden.
                update(false);
            }
        });
    }

    private void update(boolean shown) {
        // Only changes are reported. visible starts false, so the first shown layout reports true.
        // A listener set later hears only the next change.
        if (shown != visible) {
            visible = shown;
            if (listener != null) {
                listener.onVisibilityChanged(shown);
            }
        }
    }
}
