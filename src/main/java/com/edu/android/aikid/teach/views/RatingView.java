/*
 * A half-transparent overlay that plays a background animation together with a star animation
 * chosen by rating. Ratings 5, 4, 3 and 2 each pick their own Lottie file; any other value, such
 * as 1 or 0, falls back to the same file as 3.
 */
package com.edu.android.aikid.teach.views;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.edu.android.aikid.teach.R;

public class RatingView extends RelativeLayout {

  private LottieAnimationView backgroundAnimView;
  private LottieAnimationView actionAnimView;

  public RatingView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    setBackgroundColor(context.getResources().getColor(R.color.transparent_50));
    View rootView = inflate(context, R.layout.teach_rating_view_layout, this);
    backgroundAnimView = rootView.findViewById(R.id.bg_anim_view);
    actionAnimView = rootView.findViewById(R.id.action_anim_view);

  }

  public void showRating(int rating, Animator.AnimatorListener endListener) {
    switch (rating) {
      case 5:
        actionAnimView.setAnimation("star_perfect.json");
        break;
      case 4:
        actionAnimView.setAnimation("star_excellent.json");
        break;
      case 3:
        actionAnimView.setAnimation("star_great.json");
        break;
      case 2:
        actionAnimView.setAnimation("star_improve.json");
        break;
      default:
        actionAnimView.setAnimation("star_great.json");
        break;
    }

    // The listener is attached only to the action animation, so it follows that animation's end,
    // not the background's. Each call adds another listener, and none are removed here.
    if (endListener != null) {
      actionAnimView.addAnimatorListener(endListener);
    }

    backgroundAnimView.playAnimation();
    actionAnimView.playAnimation();
  }
}
