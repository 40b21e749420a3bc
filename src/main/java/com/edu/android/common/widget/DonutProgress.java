/*
 * Draws a ring that fills clockwise from the top: setProgress clamps the value and asks for a
 * redraw, and onDraw paints a faint full track and then a yellow arc over it.
 */
package com.edu.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100 (the teacher's
 * reading of a practice question).
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so that it stays inside the view; a 200x100 view gets a 10px
        // stroke.
        ring.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        // Progress times 3.6 gives the sweep, so 25 gives 90 degrees.
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
    }
}
