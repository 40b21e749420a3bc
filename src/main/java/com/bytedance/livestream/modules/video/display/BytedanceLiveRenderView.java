/*
 * The view registers itself as its own SurfaceHolder callback and forwards each surface event to
 * at most one callback. Events that arrive while none is set are lost, not replayed later.
 */
package com.bytedance.livestream.modules.video.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Preview view of the camera mode: hands its surface's life to the display controller (created,
 * resized, destroyed).
 */
public class BytedanceLiveRenderView extends SurfaceView implements SurfaceHolder.Callback {

    public interface BytedanceLiveRenderViewCallback {
        void createSurface(Surface surface, int width, int height);

        void destroySurface();

        void resetRenderSize(int width, int height);
    }

    private BytedanceLiveRenderViewCallback callback;

    public BytedanceLiveRenderView(Context context) {
        this(context, null);
    }

    public BytedanceLiveRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so the view gets surface events whether it is made in code
        // or inflated from a layout.
        getHolder().addCallback(this);
    }

    /**
     * Null stops the notices.
     */
    public void setCallback(BytedanceLiveRenderViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) {
            // Passes the view's size at this moment, and surfaceChanged follows with the surface's
            // own width and height.
            callback.createSurface(holder.getSurface(), getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.resetRenderSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) {
            // The surface must no longer be drawn once this returns, so the controller has to stop
            // using it inside this call.
            callback.destroySurface();
        }
    }
}
