/*
 * Draws a vertical stack of barCount rounded bars (4) that fill from the bottom by a 0–100
 * percent, with the bar just above the filled ones blinking. setProgress stores the percent and
 * schedules a redraw. onDraw paints every bar in the base colour, then drawProgress repaints the
 * filled bars and the blinking one over them. setAnimation runs an endless one-second animator
 * that switches highlightOn at its halfway point and re-applies a fixed percent on each frame.
 */
package com.edu.android.aikid.teach.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SegmentProgressView extends View {
    private Context context;
    private Paint paint;
    private int barWidth;
    private int barHeight;
    private int barGap;
    private int progressColor;
    private int barColor;
    private int cornerRadius;//圆角
    /**
     * Eight radii as x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * so that only the outer ends of the stack are rounded.
     */
    private float[] topCorners;
    private float[] bottomCorners;
    private int measuredWidth;
    private int measuredHeight;
    private PaintDrawable barDrawable;
    private PaintDrawable spareDrawable1;
    private PaintDrawable spareDrawable2;
    private PaintDrawable spareDrawable3;
    private ValueAnimator animator;
    private float angle = 45f;
    private int barCount = 4;//分段条数量
    private boolean highlightOn = true;

    //进度
    private int progress = 50;


    /**
     * Posted so that the animator is built on the UI thread; the old animator is cancelled first,
     * so only one is running. The blinking bar is lit during the second half of each second.
     */
    public void setAnimation(final int value){
        post(new Runnable() {
            @Override
            public void run() {
                stopAnimation();
                animator = ValueAnimator.ofFloat(0,1);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(1000);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if((float)animation.getAnimatedValue() > 0.5){
                            highlightOn = true;
                        }else{
                            highlightOn = false;
                        }
                        setProgress(value);
                    }
                });
                animator.start();
            }
        });
    }

    public void stopAnimation(){
        if(animator!=null){
            animator.cancel();
        }
    }



    public float getProgress(){
        return progress/100f;
    }

    public void setProgress(int percent){
        // postInvalidate may be called from any thread, so the animator and other callers can both
        // use it.
        this.progress = percent;
        postInvalidate();
    }

    public SegmentProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();

        barCount = 4;
        barWidth = (int) com.bytedance.common.utility.n.a(context, 3f);
        barHeight = (int) com.bytedance.common.utility.n.a(context, 4f);
        barGap = (int) com.bytedance.common.utility.n.a(context, 1f);

        progressColor = Color.parseColor("#A1FF00");
        barColor = Color.parseColor("#4264EE");

        cornerRadius = (int) com.bytedance.common.utility.n.a(context, 2f);


        barDrawable = new PaintDrawable(barColor);

        spareDrawable1 = new PaintDrawable(barColor);
        spareDrawable2 = new PaintDrawable(barColor);
        spareDrawable3 = new PaintDrawable(barColor);

        barDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});


        topCorners = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0,0,0};
        bottomCorners = new float[]{0, 0, 0, 0,cornerRadius, cornerRadius, cornerRadius, cornerRadius };
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs: the size is one bar wide and barCount bars plus the gaps
        // between them high, so a barHeight of 8 and a barGap of 2 give 4*8 + 3*2 = 38.
        measuredWidth = barWidth;
        measuredHeight = barHeight * barCount + (barCount - 1) * barGap;
        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < barCount; i++) {
            // Bar i spans from i*(barHeight+barGap) down by barHeight; with 8 and 2, bar 2 runs
            // from 20 to 28.
            Rect rect = new Rect(0, i * (barHeight + barGap), barWidth, (i + 1) * barHeight + i * barGap);

            barDrawable.getPaint().setColor(barColor);

            barDrawable.setBounds(rect);

            // One drawable is reused for every bar, so its corners and colour must be reset each
            // time; with a single bar, only the top corners are rounded.
            if(i == 0){
                barDrawable.setCornerRadii(topCorners);
            }else if(i == barCount - 1){
                barDrawable.setCornerRadii(bottomCorners);
            }else{
                barDrawable.setCornerRadius(0);
            }

            barDrawable.draw(canvas);
        }

        drawProgress(canvas);

    }

    private void drawProgress(Canvas canvas) {

        // Number of fully lit bars, truncated: 60 percent of 4 is 2.4, which gives 2.
        int j = (int) (getProgress()*barCount);

        com.bytedance.common.utility.h.b("devuser", "drawAnimation j = " + j);

        // Counts up from the bottom bar, index barCount-1, so the stack fills from the bottom.
        for (int i = barCount - 1; i >= barCount - j; i--) {
            Rect rect = new Rect(0, i * (barHeight + barGap), barWidth, (i + 1) * barHeight + i * barGap);

            barDrawable.setBounds(rect);

            if(i == 0){
                barDrawable.setCornerRadii(topCorners);
            }else if(i == barCount - 1){
                barDrawable.setCornerRadii(bottomCorners);
            }else{
                barDrawable.setCornerRadius(0);
            }

            barDrawable.getPaint().setColor(progressColor);
            barDrawable.draw(canvas);
        }

        // The bar just above the lit ones; at 100 percent it is -1, so no bar blinks.
        int i = barCount - j - 1;

        if(i >= 0){
            Rect rect = new Rect(0, i * (barHeight + barGap), barWidth, (i + 1) * barHeight + i * barGap);

            barDrawable.setBounds(rect);

            if(i == 0){
                barDrawable.setCornerRadii(topCorners);
            }else if(i == barCount - 1){
                barDrawable.setCornerRadii(bottomCorners);
            }else{
                barDrawable.setCornerRadius(0);
            }

            // Draws the blinking bar in the progress colour or the base colour, following the
            // animator's phase.
            if (highlightOn) barDrawable.getPaint().setColor(progressColor);
            else barDrawable.getPaint().setColor(barColor);

            barDrawable.draw(canvas);
        }

    }
}
