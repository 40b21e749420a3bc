/*
 * Activity base that lets the user swipe the screen away to reveal the activity below. When
 * sliding is enabled and ActivityTracker finds an activity below, setContentView wraps the content
 * in a SlideLayout. The layout reports offsets through SlideCallback; these shift the previous
 * activity's content as a background, and a full slide posts finishTask. finishTask respects a
 * FinishInterceptor and ends the activity through exitWithoutAnimation. Calling setSlideable(true)
 * after content was set unwrapped adds no layout.
 */
package com.edu.android.common.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.R;
import com.edu.android.common.lifecycle.ActivityMarker;
import com.edu.android.common.lifecycle.ActivityTracker;
import com.edu.android.widget.SlideLayout;

public abstract class SlideActivity extends AbsActivity implements SlideLayout.SlideCallback {

  /**
   * Starts true. It is cleared by setSlideable, or automatically when wrapContent finds no
   * activity below.
   */
  private boolean slideable = true;

  private SlideLayout slideLayout;

  protected View originalView;

  private boolean backgroundVisible = true;

  private boolean sliding = false;

  private float slideOffset;

  /**
   * Becomes false after a lookup finds nothing, so ActivityTracker is not asked again while this
   * activity lives.
   */
  private boolean lookupPrevious = true;

  private Activity previousActivity;

  /**
   * Set when the offset reaches 1, and cleared by onSlideStateChanged or finishTask.
   */
  boolean finishPending = false;

  /**
   * Set only by finishSlide, just before the activity exits.
   */
  protected boolean finishAfterSlide = false;

  public interface SlideListener {

    public void onPreviousVisible();
  }

  public interface FinishInterceptor {
    boolean shouldInterceptFinish();
  }

  /**
   * When present and returning true, finishTask leaves the activity open.
   */
  FinishInterceptor finishInterceptor;

  private ActivityMarker listener = new ActivityMarker.DefaultImpl() {

  };

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    // Inflated without a parent and then routed through setContentView(View), so layout resources
    // are wrapped as well.
    setContentView(getLayoutInflater().inflate(layoutResID, null));
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(wrapContent(view));
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(wrapContent(view), params);
  }

  private View wrapContent(View content) {
    originalView = content;

    if (slideable) {
      // With no activity below there is nothing to reveal, so sliding is turned off for this
      // content.
      if (getPreviousPair() == null) {
        slideable = false;
      }
    }

    if (h.a()) {
      h.b("SlideActivity", "SlideActivity mSlideable " + slideable);
    }

    if (!slideable) {
      return content;
    }

    // The previous content starts a third of the screen width to the left. On a 1080 px screen
    // this gives -360 px; at offset 0.5, updateBackground receives -360 × 0.5 = -180 px, reaching
    // 0 at a full slide.
    slideOffset = -0.33333334f * getResources().getDisplayMetrics().widthPixels;
    // A repeated setContentView detaches this callback from the earlier layout first, so stale
    // offsets are not reported.
    if (slideLayout != null) {
      slideLayout.removeSlideCallback(this);
      slideLayout = null;
    }

    // Content that is already a SlideLayout is used as is instead of being nested in a new one.
    if (content instanceof SlideLayout) {
      slideLayout = (SlideLayout) content;
    } else {
      slideLayout = new SlideLayout(this);
      slideLayout.setId(R.id.activity_slide_layout);
      final SlideLayout.LayoutParams l =
          new SlideLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      slideLayout.addView(content, l);
    }

    slideLayout.setSlideable(slideable);
    slideLayout.addSlideCallback(this);
    return slideLayout;
  }

  // Call by slideLayout
  @Override
  public void onSlideOffsetChanged(View content, float offset) {
    // offset is the fraction slid: 0 is in place, 1 is fully away.
    finishPending = offset >= 1f;

    // At rest, the previous content and background are cleared, and finish is allowed again.
    if (offset <= 0) {
      sliding = false;
      updateBackground(null, 0);
    } else if (offset < 1) {
      sliding = true;
      updateBackground(getPreviousPair(), slideOffset * (1f - offset));
    } else {
      sliding = false;
      updateBackground(getPreviousPair(), 0);

      // At a full slide, every child after index 0 is removed before the finish is posted.
      final int count = slideLayout.getChildCount();
      if (count >= 2) {
        slideLayout.removeViews(1, count - 1);
      }

      // Posted rather than run, so the finish happens after the layout callback returns.
      slideLayout.post(finishTask);
    }
  }

  // Call by slideLayout
  @Override
  public void onSlideStateChanged(View content, boolean open) {
    // If the state changes to closed while a finish is pending, the task is removed and reposted,
    // so it runs once after the state change.
    if (finishPending && !open) {
      finishPending = false;
      slideLayout.removeCallbacks(finishTask);
      slideLayout.post(finishTask);
    }
  }

  private Runnable finishTask = new Runnable() {
    @Override public void run() {
      if (h.a()) {
        h.b("SlideActivity",
            "SlideActivity mFinishTask.run()   finish activity.");
      }
      finishPending = false;
      // Does nothing if the activity is already finishing or the interceptor blocks the finish.
      if (isFinishing()) {
        return;
      }
      if (finishInterceptor != null && finishInterceptor.shouldInterceptFinish()) {
        return;
      }
      finishSlide();
    }
  };

  @Override
  public void finish() {
    // A finish requested mid-slide is dropped rather than deferred; once the slide completes,
    // finishTask finishes the activity.
    if (sliding) {
      return;
    }
    super.finish();
  }

  /**
   * Clears any API 21+ return transition, then goes through onBackPressed so back handling still
   * runs. Any Throwable is swallowed. Finally, it forces the none animation through the
   * superclass, bypassing BaseActivity's no-op override.
   */
  public void exitWithoutAnimation() {
    try {
      Window mWindow = getWindow();
      if (mWindow != null) {
        if (Build.VERSION.SDK_INT >= 21) {
          if (null != mWindow.getReturnTransition()) {
            mWindow.setReturnTransition(null);
          }
        }
      }
      onBackPressed();
    } catch (Throwable t) {

    }

    super.overridePendingTransition(R.anim.none, R.anim.none);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Drops the reference so the activity below is not kept alive by this destroyed one.
    clearPreviousActivity();
  }

  protected void finishSlide() {
    finishAfterSlide = true;
    exitWithoutAnimation();
  }

  public void setSlideable(boolean slideable) {
    this.slideable = slideable;

    // Before setContentView, only the field changes and decides whether wrapping happens;
    // afterwards, the existing layout is updated too.
    if (slideLayout != null) {
      slideLayout.setSlideable(slideable);
    }
  }

  private Pair<View, Activity> getPreviousPair() {
    Activity activity = getPreviousActivity();
    if (activity != null) {
      return Pair.create(activity.findViewById(android.R.id.content), activity);
    }

    return null;
  }

  private Activity getPreviousActivity() {
    // A cached previous activity that has started finishing is discarded, and a new lookup runs
    // unless an earlier lookup already failed.
    if (previousActivity != null && previousActivity.isFinishing()) {
      previousActivity = null;
    }

    if (previousActivity == null && lookupPrevious) {
      previousActivity = ActivityTracker.findActivityBelow(this);
      if (previousActivity == null) {
        lookupPrevious = false;
      }
    }

    return previousActivity;
  }

  private void updateBackground(final Pair<View, Activity> prev, float offset) {
    if (slideLayout != null) {
      // When the background is hidden, the previous content is passed without any shift.
      if (!backgroundVisible) {
        offset = 0;
      }

      View view = null;
      Drawable background = null;

      // A null pair passes a null view and background, which clears the previous content in the
      // layout.
      if (prev != null) {
        view = prev.first;
        Activity previous = prev.second;

        if (view != null) {
          // The previous activity is notified on every offset update while its content is found,
          // not just the first time.
          if (previous instanceof SlideListener) {
            ((SlideListener) previous).onPreviousVisible();
          }
        }

        if (previous != null) {
          background =
              previous.getWindow().getDecorView().getBackground();
        }
      }

      slideLayout.updatePreviousContent(view, offset, background);
    }
  }

  private void clearPreviousActivity() {
    previousActivity = null;
  }
}
