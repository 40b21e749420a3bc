package com.edu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of a slide-to-close activity (SlideActivity). It holds the activity's content and
 * draws the previous activity's background under it, shifted by the offset that SlideActivity
 * gives; callbacks hear of offset and state changes.
 */
public class SlideLayout extends FrameLayout {

    public interface SlideCallback {
        void onSlideOffsetChanged(View content, float offset);

        void onSlideStateChanged(View content, boolean open);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final List<SlideCallback> callbacks = new ArrayList<>();
    private boolean slideable;
    private View previousContent;
    private float previousOffset;
    private Drawable previousBackground;

    public SlideLayout(Context context) {
        super(context);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void addSlideCallback(SlideCallback callback) {
        // Null and already added callbacks are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeSlideCallback(SlideCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The previous activity's content view (null when none), its horizontal offset in px and
     * its window background.
     */
    public void updatePreviousContent(View previous, float offset, Drawable background) {
        previousContent = previous;
        previousOffset = offset;
        previousBackground = background;
        // Redrawn at once so the background follows each new offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn under the content unless sliding is on and both a previous view and its
        // background are set.
        if (slideable && previousContent != null && previousBackground != null) {
            // Saved and restored so the translation applies only to the background and not to the
            // children.
            int save = canvas.save();
            canvas.translate(previousOffset, 0);
            // Sized to this layout each time, so an offset of 100 shows it shifted 100 px to the
            // right.
            previousBackground.setBounds(0, 0, getWidth(), getHeight());
            previousBackground.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Drawn last, so the content covers the background.
        super.dispatchDraw(canvas);
    }
}
