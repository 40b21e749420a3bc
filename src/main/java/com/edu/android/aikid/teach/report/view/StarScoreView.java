/*
 * Row of five star images centered in a FrameLayout; setScore fills the first score stars and
 * empties the rest.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edu.android.aikid.teach.R;

import java.util.ArrayList;
import java.util.List;

public class StarScoreView extends FrameLayout {

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public StarScoreView(Context context) {
        this(context, null);
    }

    public StarScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a parent and then added with centered wrap-content params, so the row
        // keeps its natural size in the middle of this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.teach_class_star_layout, null);
        star1 = contentView.findViewById(R.id.image1);
        star2 = contentView.findViewById(R.id.image2);
        star3 = contentView.findViewById(R.id.image3);
        star4 = contentView.findViewById(R.id.image4);
        star5 = contentView.findViewById(R.id.image5);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        addView(contentView, contentParams);
    }

    /**
     * Scores are clamped to 0..5 before drawing. Example: 3 fills stars 1 to 3 and empties 4 and
     * 5; -2 empties all of them and 8 fills all five.
     */
    public void setScore(int score) {
        if (score < 0){
            score = 0;
        }
        if (score > 5){
            score = 5;
        }

        // Together the two loops cover all five stars, so every call redraws each star and no
        // earlier state is left over.
        List<ImageView> starList = new ArrayList<>();
        starList.add(star1);
        starList.add(star2);
        starList.add(star3);
        starList.add(star4);
        starList.add(star5);

        for (int i = 0; i < score; i++){
            starList.get(i).setImageResource(R.drawable.teach_report_score_in);
        }
        for (int i = score; i < 5; i++){
            starList.get(i).setImageResource(R.drawable.teach_report_score_out);
        }
    }
}
