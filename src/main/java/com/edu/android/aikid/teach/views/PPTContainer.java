/*
 * Stacks a full-size PPTView under a loading overlay built in code: a looping Lottie animation
 * centred in the overlay, with a white caption below it. The overlay covers the slides until
 * hideLoading stops the animation and hides it. Meanwhile, setPPTUri and getPPTView give access to
 * the slide view.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.ppt.PPTView;
import com.edu.android.common.utils.FontUtils;

public class PPTContainer extends FrameLayout {

    private PPTView pptView;

    private RelativeLayout lottieContainer;

    public PPTContainer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PPTContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private LottieAnimationView loadingAnimation;

    private void initView(Context context) {
        pptView = new PPTView(getContext());
        pptView.setId(generateViewId());
        addView(pptView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lottieContainer = new RelativeLayout(getContext());
        lottieContainer.setBackground(getResources().getDrawable(R.drawable.teach_ppt_anim_bg));
        // Added after pptView, so the overlay draws on top of it and fills the same area.
        addView(lottieContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingAnimation = new LottieAnimationView(getContext());

        // Both sides come from the same helper applied to 174f, so the animation box is square.
        int width = (int) com.bytedance.common.utility.n.a(context, 174f);
        int height = (int) com.bytedance.common.utility.n.a(context, 174f);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Animation data and images are read from the haveclassppt asset folder, and the animation
        // loops until hideLoading cancels it.
        loadingAnimation.setImageAssetsFolder("haveclassppt/images");
        loadingAnimation.setAnimation("haveclassppt/data.json");
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
        // The id must be set before rlp2's BELOW rule is built, because that rule reads it to
        // place the caption under the animation.
        loadingAnimation.setId(generateViewId());
        lottieContainer.addView(loadingAnimation, rlp);

        TextView tvLoading = new TextView(context);
        tvLoading.setText("教材加载中…");
        tvLoading.setTextColor(Color.parseColor("#ffffff"));
        tvLoading.setTextSize(12);
        tvLoading.setTypeface(FontUtils.loadTypeface(context, "museo_700"));

        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rlp2.addRule(RelativeLayout.BELOW, loadingAnimation.getId());
        lottieContainer.addView(tvLoading, rlp2);
    }

    public PPTView getPPTView() {
        return pptView;
    }

    public void setPPTUri(Uri pptUri) {
        pptView.setUri(pptUri);
    }

    /**
     * Hiding the overlay uncovers the PPTView; nothing here shows the overlay again.
     */
    public void hideLoading() {
        loadingAnimation.cancelAnimation();
        lottieContainer.setVisibility(GONE);
    }
}
