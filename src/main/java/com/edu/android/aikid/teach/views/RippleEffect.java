/*
 * Draws a one-shot white circle whose radius grows from 22 dp to 52 dp while it fades out over
 * 2000 ms. The clock starts on the first draw call, not at construction. Radius and fade both
 * follow an accelerate-decelerate curve. Once the time is up, isAlive turns false and nothing more
 * is drawn.
 */
package com.edu.android.aikid.teach.views;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.common.app.AppContext;

public class RippleEffect implements CanvasEffect {

  private boolean started = false;
  private boolean finished = false;
  private long endTime;
  private long startTime;
  private FloatEvaluator alphaEvaluator;
  private FloatEvaluator radiusEvaluator;
  private TimeInterpolator alphaInterpolator;
  private TimeInterpolator radiusInterpolator;
  private Paint paint;

  // 开始结束半径
  private int endRadius = (int) DisplayUtils.dpToPx(AppContext.getInstance(), 52);
  private int startRadius = (int) DisplayUtils.dpToPx(AppContext.getInstance(), 22);
  private long startDelay = 0;
  private long duration = 2000;

  public RippleEffect() {
    alphaEvaluator = new FloatEvaluator();
    radiusEvaluator = new FloatEvaluator();
    alphaInterpolator = new AccelerateDecelerateInterpolator();
    radiusInterpolator = new AccelerateDecelerateInterpolator();
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
  }

  @Override
  public boolean isAlive() {
    return !finished;
  }

  @Override
  public void draw(Canvas canvas) {
    drawFrame(canvas, SystemClock.uptimeMillis());
  }

  private void drawFrame(Canvas canvas, long uptimeMillis) {
    if (!started) {
      started = true;
      // startDelay is 0, so the frame that starts the clock also draws at progress 0: full alpha
      // and a 22 dp radius.
      startTime = uptimeMillis + startDelay;
      endTime = startTime + duration;
    }

    if (uptimeMillis < startTime) {
      return;
    }

    // The frame that reaches endTime is not drawn, so the last visible frame is just under full
    // progress.
    if (uptimeMillis >= endTime) {
      finished = true;
    }

    if(finished || !started) {
      return;
    }

    // Halfway, at 1000 ms, progress is 0.5 and the accelerate-decelerate curve also gives 0.5, so
    // alpha is 0.5 (paint alpha 127) and the radius is 37 dp.
    float progress = (float) (uptimeMillis - startTime) / duration;
    float alpha = 1 - alphaInterpolator.getInterpolation(progress);

    float radiusProgress = radiusInterpolator.getInterpolation(progress);
    float radius = radiusEvaluator.evaluate(radiusProgress, startRadius, endRadius);

    paint.setAlpha((int) (alpha * 255));
    // Centred at (endRadius, endRadius), so the largest circle just touches the canvas's top and
    // left edges; the drawing spans 104 dp square.
    canvas.drawCircle(endRadius, endRadius, radius, paint);
  }
}
