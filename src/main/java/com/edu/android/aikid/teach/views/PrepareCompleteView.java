/*
 * A screen with dismiss, redo and have-class controls. On construction it inflates its layout,
 * hooks up the clickable views, and plays a scale-and-fade entrance plus two Lottie animations.
 * Clicks go to one PrepareCompleteListener: the title dismisses, the re-prepare text or redo icon
 * asks to redo, and the have-class text or jump icon passes on the next lecture status.
 * setLectureId looks up that status and relabels the have-class text to match.
 */
package com.edu.android.aikid.teach.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.LectureStatus;

public class PrepareCompleteView extends ConstraintLayout implements View.OnClickListener {

  private View completeContainer;

  private TextView titleView;
  private TextView reprepareView;
  private TextView haveClassView;

  private LottieAnimationView flowerAnimView;
  private LottieAnimationView bearAnimView;

  private ImageView redoIcon;
  private ImageView jumpIcon;

  private PrepareCompleteListener listener;

  /**
   * Stays 0 until setLectureId finds a status, so a have-class click before then reports 0.
   */
  private int nextStatus = 0;

  public interface PrepareCompleteListener {

    void onDismissClicked();

    void onRedoClicked();

    void onHaveClassClicked(@LectureStatus.Status int status);
  }

  /**
   * 317 dp converted to pixels; half of it is the horizontal pivot of the entrance scale.
   */
  private int widthPx;

  public PrepareCompleteView(Context context) {
    super(context);
    initView(context);
  }

  @Override
  public void onClick(View v) {
    // Without a listener every click is ignored.
    if (listener == null) {
      return;
    }

    if (v == titleView) {
      listener.onDismissClicked();
    } else if (v == reprepareView || v == redoIcon) {
      listener.onRedoClicked();
    } else if (v == haveClassView || v == jumpIcon) {
      listener.onHaveClassClicked(nextStatus);
    }
  }

  private void initView(Context context) {
    inflate(context, R.layout.teach_prepare_complete_view, this);

    titleView = findViewById(R.id.title_tv);
    reprepareView = findViewById(R.id.re_prepare_tv);
    haveClassView = findViewById(R.id.have_class_tv);
    completeContainer = findViewById(R.id.complete_dialog_container);

    flowerAnimView = findViewById(R.id.sprinkle_flower_anim_view);
    bearAnimView = findViewById(R.id.bear_anim_view);

    redoIcon = findViewById(R.id.teach_complete_redo_icon);
    jumpIcon = findViewById(R.id.teach_complete_jump_icon);

    titleView.setOnClickListener(this);
    reprepareView.setOnClickListener(this);
    haveClassView.setOnClickListener(this);
    redoIcon.setOnClickListener(this);
    jumpIcon.setOnClickListener(this);

    // 拦截点击，防止穿透到下层
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // Must be computed before playEntranceAnimation, which reads it for the pivot.
    widthPx = (int) DisplayUtils.dpToPx(getContext(), 317);

    // Called from the constructor, so the entrance runs once per instance.
    playEntranceAnimation();
  }

  private void playEntranceAnimation() {
    completeContainer.setVisibility(View.VISIBLE);
    // The pivot is at the top centre, so the container grows from 50% size downward and out to
    // both sides from its top edge.
    completeContainer.setPivotX(widthPx / 2f);
    completeContainer.setPivotY(0f);
    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
    PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
    ObjectAnimator entranceAnimator = ObjectAnimator.ofPropertyValuesHolder(completeContainer,
        scaleXHolder, scaleYHolder, alphaHolder);
    entranceAnimator.setDuration(500);
    // Factor 0.7 makes the curve t^1.4, softer than the default t^2: at half time the container is
    // about 38% of the way through instead of 25%.
    entranceAnimator.setInterpolator(new AccelerateInterpolator(0.7f));
    entranceAnimator.start();

    flowerAnimView.playAnimation();
    bearAnimView.playAnimation();
  }

  public void setListener(PrepareCompleteListener listener) {
    this.listener = listener;
  }

  public void setLectureId(long lectureId) {
    LectureStatus status = LectureInfo2.getLectureStatus(lectureId);

    // An unknown lecture leaves the label and nextStatus as they were.
    if (status == null) {
      return;
    }

    nextStatus = status.getNextStatus();

    int nextStatusRes = status.getNextStatus();
    // Any status without a case here, such as 1, keeps the layout's label but is still passed on
    // in clicks.
    switch (nextStatusRes) {
      case 0:
        haveClassView.setText("去上课");
        break;
      case 2:
        haveClassView.setText("练一练");
        break;
      case 3:
        haveClassView.setText("看报告");
        break;
    }
  }
}
