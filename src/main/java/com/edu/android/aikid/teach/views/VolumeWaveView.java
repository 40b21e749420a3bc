/*
 * Live volume meter that draws short vertical bars mirrored to the left and right of the view's
 * center. addVolume turns each incoming level into a bar height, pushes it into a CircleQueue and
 * requests a redraw. onDraw reads the queue and draws each entry as a pair of bars at equal
 * distance from the center. Bar width, gap and color are fixed in init.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.DisplayUtils;

public class VolumeWaveView extends View {
    private int barGap = 0;
    private int barWidth = 0;
    private int barPadding = 0;
    private int barColor = Color.WHITE;

    private Paint paint;

    private CircleQueue<Float> amplitudes;

    public VolumeWaveView(Context context) {
        super(context);
        init(context);
    }

    public VolumeWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        amplitudes = new CircleQueue<>(5);
        barGap = (int) DisplayUtils.dpToPx(context, 4);
        barWidth = (int) DisplayUtils.dpToPx(context, 4);
        barPadding = (int) DisplayUtils.dpToPx(context, 2);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(barWidth);
        // Round caps make each bar a pill shape and add half the stroke width beyond each end.
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(barColor);

        // Seeds the queue with zero heights, which onDraw draws as 1 px bars, so the meter shows a
        // flat line before any volume arrives.
        for(int i = 0; i < 6; i++) {
            amplitudes.add(0f);
        }
    }

    public void addVolume(float amplitude) {
        float dbCount = 30;
        float unitDbAmp = 50;

        // Maps levels 50 to 80 onto 0 to 1: 65 gives 15 / 30 = 0.5, so the bar takes half of the
        // view height minus 4 dp. A level of 50 or below gives the minimum of 1 / 30, and anything
        // above 80 gives 1.
        float unitAmp = amplitude - unitDbAmp;
        if (unitAmp <= 0) {
            unitAmp = 1;
        } else if (unitAmp > dbCount) {
            unitAmp = dbCount;
        }
        amplitude = unitAmp / dbCount;
        try {
            float barH = amplitude * (getHeight() - DisplayUtils.dpToPx(getContext(), 4));
            amplitudes.add(barH);
            // postInvalidate lets this method be called off the UI thread.
            postInvalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top, bottom,
                stopX = getWidth() >> 1, startX = getWidth() >> 1;
        float y0 = getHeight() >> 1;
        float barHeight;
        if (amplitudes == null || amplitudes.size() <= 0 || amplitudes.toArray() == null) {
            return;
        }
        for (int i = amplitudes.size() -1; i >= 0; i--) {
            barHeight = (float) amplitudes.toArray()[i];
            if (barHeight <= 0) {
                barHeight = 1;
            }
            top = y0- barHeight / 2f;
            bottom = y0 + barHeight / 2f;

            // The distance from the center grows for entries further from the last one in the
            // queue. With 4 dp width and gap, the last entry sits 4 dp out, the one before it 12
            // dp, then 20 dp.
            startX -= (barWidth + barGap) * (amplitudes.size() - 1 - i) + barGap;
            canvas.drawLine(startX, top, startX, bottom, paint);

            stopX += (barWidth + barGap) * (amplitudes.size() - 1 - i) + barGap;
            canvas.drawLine(stopX, top, stopX, bottom, paint);
            // Both positions reset to the center on each pass, because the offset above is
            // measured from the center rather than added up.
            stopX = getWidth() >> 1;
            startX = getWidth() >> 1;
        }
    }
}
