/*
 * Vertical list that shows one category title followed by its points as rows. setPoints clears the
 * view and rebuilds it, so repeated calls replace the list rather than add to it. A null or empty
 * point list leaves the view empty, without even the title. Rows between the title and the last
 * item share a white background and are separated by thin dividers, while the last row uses its
 * own background drawable.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.utils.FontUtils;

import java.util.List;

public class OutlinePointsView extends LinearLayout {
    public OutlinePointsView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);
    }

    public void setPoints(String category, List<String> points) {
        removeAllViews();
        if (points == null || points.size() == 0) {
            return;
        }

        addPoints(getContext(), category, points);
    }

    /**
     * Example with three points: the children are title, item, divider, item, divider, last item,
     * six in all; a single point gives just the title and one last item.
     */
    private void addPoints(Context context, String category, List<String> points) {
        int titleHeight = (int) DisplayUtils.dpToPx(context, 33.4f);
        DisplayUtils.dpToPx(context, 12f);
        int itemHeight = (int) DisplayUtils.dpToPx(context, 38.8f);
        int dividerHeight = (int) DisplayUtils.dpToPx(context, 1.2f);

        // Sizes are converted from dp through DisplayUtils: a 33.4dp title, 38.8dp rows and 1.2dp
        // dividers, each cast down to whole pixels.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);

        addView(createTitleView(context, category), titleParams);
        int count = points.size();
        for (int i = 0; i < count; i++) {
            // The last point skips the divider and uses the drawable background, so the list ends
            // on that row.
            if (i != count - 1) {
                addView(createItemView(context, points.get(i)), itemParams);
                addView(createDividerView(context), dividerParams);
            } else {
                addView(createLastItemView(context, points.get(i)), itemParams);
            }
        }
    }

    /**
     * The title draws white text on its drawable background, indented 12dp and kept to one line.
     */
    private TextView createTitleView(Context context, String title) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setText(title);
        textView.setPadding((int) DisplayUtils.dpToPx(context, 12f),0,0,0);
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setBackgroundResource(R.drawable.teach_outline_point_title_bg);
        return textView;
    }

    private TextView createItemView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#353535"));
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setSingleLine();
        textView.setPadding((int) DisplayUtils.dpToPx(context, 12f),0,0,0);
        textView.setText(text);
        textView.setBackgroundColor(Color.parseColor("#ffffff"));
        return textView;
    }

    /**
     * Matches createItemView apart from its background drawable.
     */
    private TextView createLastItemView(Context context, String text) {
        int padding = (int)DisplayUtils.dpToPx(context,12);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding,0,0,0);
        textView.setTextColor(Color.parseColor("#353535"));
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setText(text);
        textView.setSingleLine();
        textView.setBackgroundResource(R.drawable.teach_outline_point_last_item_bg);
        return textView;
    }

    /**
     * A bare View whose height comes entirely from the divider LayoutParams.
     */
    private View createDividerView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return view;
    }
}
