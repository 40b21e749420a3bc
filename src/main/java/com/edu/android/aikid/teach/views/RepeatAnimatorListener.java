/*
 * Replays a Lottie animation until it has started repeatLimit times, then calls onRepeatsFinished.
 * Each start counts one play. On end, a count below the limit restarts the view; otherwise the
 * count resets, the listener may remove itself, and the subclass hook runs. With the limit fixed
 * at 1, the first end already finishes. setAnimationView must be called before that, since a
 * replay and removal both use the view.
 */
package com.edu.android.aikid.teach.views;

import android.animation.Animator;

import com.airbnb.lottie.LottieAnimationView;

public abstract class RepeatAnimatorListener implements Animator.AnimatorListener {

  private int repeatLimit;
  private int playedCount;
  private LottieAnimationView animationView;

  public RepeatAnimatorListener() {
    repeatLimit = 1;
    playedCount = 0;
  }

  public void setAnimationView(LottieAnimationView animationView) {
    this.animationView = animationView;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    playedCount++;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (playedCount < repeatLimit) {
      animationView.playAnimation();
    } else {
      playedCount = 0;
      if (shouldRemoveListener()) {
        animationView.removeAnimatorListener(this);
      }
      onRepeatsFinished();
    }
  }

  /**
   * Subclasses return true to detach after the final play; false keeps the listener attached, so a
   * later play counts again from zero.
   */
  public boolean shouldRemoveListener() {
    return false;
  }

  public abstract void onRepeatsFinished();

  @Override
  public void onAnimationCancel(Animator animation) {
    playedCount = 0;
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }
}
