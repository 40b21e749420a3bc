/*
 * Shows a gem total as text and plays a background animation alongside a diamond animation whose
 * file depends on the total. Repeat listeners are given the diamond view and then registered on
 * it, either through setLottieAnimListener or per call to setTotalGems.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.edu.android.aikid.teach.R;

public class TotalScoreView extends RelativeLayout {
    private LottieAnimationView bgAnimView;
    private LottieAnimationView actionAnimView;
    private TextView gemCountView;

    private RepeatAnimatorListener lottieAnimListener;

    public TotalScoreView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.teach_total_score_view, this);
        bgAnimView = (LottieAnimationView) view.findViewById(R.id.bg_anim_view);
        actionAnimView = (LottieAnimationView) view.findViewById(R.id.action_anim_view);
        gemCountView = (TextView) view.findViewById(R.id.total_gem_tv);
    }

    public void setLottieAnimListener(RepeatAnimatorListener lottieAnimListener) {
        this.lottieAnimListener = lottieAnimListener;
        this.lottieAnimListener.setAnimationView(actionAnimView);
        actionAnimView.addAnimatorListener(this.lottieAnimListener);
    }

    public void setTotalGems(int totalGems, RepeatAnimatorListener animatorListener) {
        gemCountView.setText("x " + totalGems);

        // At most 40 gives the low file, 41 to 80 medium and above 80 high; e.g. 50 gems show "x
        // 50" with diamond_medium.json.
        if (totalGems <= 40) {
            actionAnimView.setAnimation("diamond_low.json");
        } else if (totalGems <= 80) {
            actionAnimView.setAnimation("diamond_medium.json");
        } else {
            actionAnimView.setAnimation("diamond_high.json");
        }

        // Listeners are added, not replaced, so each call with a listener leaves it registered
        // alongside earlier ones on the same view.
        if (animatorListener != null) {
            animatorListener.setAnimationView(actionAnimView);
            actionAnimView.addAnimatorListener(animatorListener);
        }
        // Both animations restart together each time a total is set.
        bgAnimView.playAnimation();
        actionAnimView.playAnimation();
    }
}
