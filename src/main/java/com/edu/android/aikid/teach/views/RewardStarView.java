/*
 * Reward badge whose background shows a star-rating image, with a GemCountView laid over it near
 * the bottom edge. The rating image is chosen either by star count through setStar or by a
 * feedback type through setFeedBackType. Both simply replace the background, so the last call
 * wins.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;

public class RewardStarView extends RelativeLayout {

    private GemCountView gemView;

    public RewardStarView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.teach_star1);

        gemView = new GemCountView(context);
        // The gem counter is 71x31 dp, centered horizontally and lifted 46 dp above the bottom
        // edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(context, 71), (int) DisplayUtils.dpToPx(context, 31));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 46);
        gemView.setLayoutParams(layoutParams);

        addView(gemView);

    }

    public void setStar(int star) {
        switch (star) {
            case 1 :
                setBackgroundResource(R.drawable.teach_star1);
                break;
            case 2:
                setBackgroundResource(R.drawable.teach_star2);
                break;
            case 3:
                setBackgroundResource(R.drawable.teach_star3);
                break;
            // Any count other than 2 or 3, including 0 and negatives, shows the one-star image.
            default:
                setBackgroundResource(R.drawable.teach_star1);
        }
    }

    public void setGemCount(int gemCount) {
        gemView.setGemCount(gemCount);
    }

    public void setFeedBackType(int type) {
        // The mapping runs opposite to setStar: type 0 shows three stars and type 2 shows one.
        // Type 3 picks its own image, and unknown types leave the current background unchanged.
        switch (type) {
            case 0 : setBackgroundResource(R.drawable.teach_star3);
                break;
            case 1: setBackgroundResource(R.drawable.teach_star2);
                break;
            case 2: setBackgroundResource(R.drawable.teach_star1);
                break;
            case 3: setBackgroundResource(R.drawable.teach_star_1_2);
                break;
            default:
                break;
        }
    }
}
