/*
 * Hosts a WaveformRenderer as a custom view: layout passes the size to it, touches go to its
 * onTouch, and each draw sets colours and hands it the canvas. While a drag runs, a bubble popup
 * follows the thumb. On release the popup is dismissed, and only the drag end is forwarded to the
 * delegate. Outside progress arrives through setProgress and is dropped during a drag.
 */
package com.edu.android.aikid.teach.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.common.widget.bubble.BubbleLayout;
import com.edu.android.common.widget.bubble.BubblePopupHelper;

import java.util.List;

public class WaveformView extends View {
    private static final String TAG = "WaveformView";
    private SeekBarDragListener seekBarDelegate;
    private PopupWindow popup;
    private int popupWidth = 0;
    private int popupHeight = 0;
    private int[] location;
    private WaveformRenderer renderer;

    public WaveformView(Context context) {
        super(context);
        init(context);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A software layer, so the renderer's BlurMaskFilter shadow gets rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        BubbleLayout popupView = (BubbleLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.teach_bubble_popup, null);
        // popupWidth and popupHeight stay 0 until this posted runnable runs, so earlier
        // positioning treats the bubble as having no size.
        popupView.post(new Runnable() {
            @Override
            public void run() {
                popupWidth = popupView.getWidth();
                popupHeight = popupView.getHeight();
            }
        });
        popup = BubblePopupHelper.create(getContext(), popupView);
        location = new int[2];

        renderer = new WaveformRenderer(context);
        renderer.setListener(new SeekBarDragListener() {
            @Override
            public void onSeekBarDrag(float progress) {
                Logger.d(TAG, "onSeekBarDrag " + progress);
                updatePopupPosition(progress);
            }

            @Override
            public void onSeekBarDragEnd(float progress) {
                Logger.d(TAG, "onSeekBarDragEnd==== " + progress);
                dismissPopup();
                if (seekBarDelegate != null) {
                    seekBarDelegate.onSeekBarDragEnd(progress);
                }
            }
        });
    }

    /**
     * Centres the bubble over the thumb, just above the thumb's top. Example: width 1000, progress
     * 0.5, a popup 200 wide and a thumb 18 wide give x = 500 - 100 + 9 = 409 before the screen
     * offset. With the view at screen y 600, a popup 80 tall, height 100 and thumb height 60, y =
     * 600 - 80 + 40 = 560. Only the right edge is clamped.
     */
    private void updatePopupPosition(float progress) {
        int x = (int) (progress * 1.0f * getWidth()) - popupWidth / 2 + renderer.getThumbWidth() / 2;
        if (popup != null) {
            try {
                getLocationOnScreen(location);
                x += location[0];
                if (x > location[0] + getWidth() - popupWidth) {
                    x = location[0] + getWidth() - popupWidth;
                }
                int y = location[1] - popupHeight + (getHeight() - renderer.getThumbHeight());
                Logger.d("qqqqq",
                        "pos[0]=" + location[0] + "," + location[1] + ",x=" + x + ",y=" + y);
                if (!popup.isShowing()) {
                    popup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
                }
                popup.update(x, y, popup.getWidth(), popup.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }


    public void setFacePoints(List<PlaybackData.FacePoint> facePoints) {
        renderer.setFacePoints(facePoints);
        invalidate();
    }

    public void setWaveform(List<Point> pointList) {
        renderer.buildPath(pointList);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setSize only runs when the bounds change, so otherwise the renderer keeps its last size.
        if (changed) {
            renderer.setSize(right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = renderer.onTouch(event.getAction(), event.getX(), event.getY());
        if (res) {
            event.getAction();
            invalidate();
        }
        // Falls back to View's default handling when the renderer declines the event, such as a
        // press away from the thumb.
        return res || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set on every frame because the renderer's bar paints are shared statics. Unvisited and
        // selected bars get the same colour.
        renderer.setColors(0xffffffff, 0xffff5d4e, 0xffffffff);
        renderer.draw(canvas);
    }

    /**
     * 更新进度
     * @param progress 当前进度
     */

    public void setProgress(float progress) {
        // Uses postInvalidate, so progress may come from a non-UI thread; nothing redraws while a
        // drag is active.
        if (renderer.setProgress(progress)) {
            postInvalidate();
        }

    }

    public void setSeekBarDelegate(SeekBarDragListener seekBarDelegate) {
        this.seekBarDelegate = seekBarDelegate;
    }
}
