/*
 * Row of three star views that start hidden and show a rating of 0 to 3 by swapping each view's
 * background between grey and lit images. animateStars pops all three in as grey and then pops in
 * the lit ones again; setStars shows the same end state at once, and resetStars hides the row.
 * Stars are lit from star one upward, so a rating of 2 lights stars one and two.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.edu.android.aikid.teach.R;

public class StarView extends LinearLayout {
    private View starOne, starTwo, starThree;
    public static final String TAG = "StarView";

    public StarView(Context context) {
        super(context);
        initViews(context);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.teach_star_view, this);
        starOne = view.findViewById(R.id.star_one);
        starOne.setVisibility(GONE);
        starTwo = view.findViewById(R.id.star_two);
        starTwo.setVisibility(GONE);
        starThree = view.findViewById(R.id.star_three);
        starThree.setVisibility(GONE);
    }

    /**
     * Values outside 1 to 3 run only the grey pop-in and leave every star grey.
     */
    public void animateStars(int stars) {
        starThree.setVisibility(VISIBLE);
        starTwo.setVisibility(VISIBLE);
        starOne.setVisibility(VISIBLE);

        starOne.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starTwo.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starThree.setBackgroundResource(R.drawable.teach_read_icon_greystar);

        // Scale and alpha start at 0 so the animate() calls below grow and fade each star in from
        // nothing over 200 ms.
        starThree.setScaleX(0);
        starThree.setScaleY(0);
        starThree.setAlpha(0f);

        starTwo.setScaleX(0);
        starTwo.setScaleY(0);
        starTwo.setAlpha(0f);

        starOne.setScaleX(0);
        starOne.setScaleY(0);
        starOne.setAlpha(0f);

        starThree.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(200).start();

        starTwo.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(200).start();

        starOne.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(200).start();


        // The cases have no break, so a value runs its own case and every lower one: 3 lights all
        // three stars, 2 lights stars two and one, and 1 lights only star one.
        switch (stars) {
            case 3
            : starThree.setBackgroundResource(R.drawable.teach_read_icon_star);
                // Each lit star is reset to scale 0 and restarted, so its new 500 ms animation
                // takes over from the grey pop-in.
                starThree.setScaleX(0);
                starThree.setScaleY(0);
                starThree.setAlpha(0);
                starThree.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1)
                        .setDuration(500)
                        .setStartDelay(200)
                        .start();
            // Start delays of 0, 100 and 200 ms for stars one, two and three stagger the lit stars
            // so they appear in that order.
            case 2 : starTwo.setBackgroundResource(R.drawable.teach_read_icon_star);
                starTwo.setScaleX(0);
                starTwo.setScaleY(0);
                starTwo.setAlpha(0);
                starTwo.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1)
                        .setDuration(500)
                        .setStartDelay(100)
                        .start();
            case 1
            : starOne.setBackgroundResource(R.drawable.teach_read_icon_star);
                starOne.setScaleX(0);
                starOne.setScaleY(0);
                starOne.setAlpha(0);
                starOne.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .alpha(1)
                        .setDuration(500)
                        .setStartDelay(0)
                        .start();
            default:
                break;
        }
    }

    /**
     * Hides all three stars and turns them grey, so the next show starts from grey.
     */
    public void resetStars() {
        starOne.setVisibility(GONE);
        starTwo.setVisibility(GONE);
        starThree.setVisibility(GONE);

        starOne.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starTwo.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starThree.setBackgroundResource(R.drawable.teach_read_icon_greystar);
    }

    public void setStars(int stars) {
        // A rating of 0 hides the row instead of showing three grey stars.
        if(stars == 0) {
            resetStars();
            return;
        }
        starOne.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starTwo.setBackgroundResource(R.drawable.teach_read_icon_greystar);
        starThree.setBackgroundResource(R.drawable.teach_read_icon_greystar);

        starThree.setVisibility(VISIBLE);
        starTwo.setVisibility(VISIBLE);
        starOne.setVisibility(VISIBLE);

        // Same fall-through as in animateStars but without animation; values above 3 or below 0
        // leave all three stars visible and grey.
        switch (stars) {
            case 3 : starThree.setBackgroundResource(R.drawable.teach_read_icon_star);
            case 2 : starTwo.setBackgroundResource(R.drawable.teach_read_icon_star);
            case 1 : starOne.setBackgroundResource(R.drawable.teach_read_icon_star);
            default:
                break;
        }
    }
}
