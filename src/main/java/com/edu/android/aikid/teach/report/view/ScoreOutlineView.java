/*
 * Vertical scored list for one report category: a title row showing the category and its total
 * score, then one row per content item with its text, its progress text and a DrageeProgressView
 * bar. setItems clears and rebuilds the list, and a null or empty item list leaves it empty. Each
 * item's progress text is parsed as an integer after a trailing percent sign is dropped; when
 * parsing fails, the row is still shown but without a bar. Rows are separated by dividers, and the
 * last row uses its own background drawable.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.report.data.ReportDetail;
import com.edu.android.common.utils.FontUtils;

import java.util.List;

public class ScoreOutlineView extends LinearLayout {
    public ScoreOutlineView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        setOrientation(VERTICAL);
    }

    /**
     * title and totalScore are shown as given; the score is plain text and is not parsed.
     */
    public void setItems(String title, String totalScore, List<ReportDetail.ContentItem> items) {
        removeAllViews();
        if (items == null || items.size() == 0) {
            return;
        }

        addItems(getContext(), title, totalScore, items);
    }

    /**
     * Every row is a FrameLayout, so its children are placed by gravity and margins: text at the
     * left, score at the right, and the bar also at the right but 50dp in from the edge, so it
     * sits left of the score text.
     */
    private void addItems(Context context, String title, String totalScore, List<ReportDetail.ContentItem> items) {
        int titleHeight = (int) DisplayUtils.dpToPx(context, 33.4f);
        int titleMarginLeft = (int) DisplayUtils.dpToPx(context, 10f);
        int titleMarginRight = (int) DisplayUtils.dpToPx(context, 14.4f);
        int itemHeight = (int) DisplayUtils.dpToPx(context, 38.8f);
        int dividerHeight = (int) DisplayUtils.dpToPx(context, 1.2f);
        int itemMarginLeft = (int) DisplayUtils.dpToPx(context, 20.6f);

        // Title and score share one 33.4dp-high FrameLayout, pinned left and right with margins of
        // 10dp and 14.4dp.
        FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        titleTextParams.leftMargin = titleMarginLeft;
        FrameLayout.LayoutParams titleScoreParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleScoreParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        titleScoreParams.rightMargin = titleMarginRight;

        LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);

        ViewGroup titleLayout = new FrameLayout(context);
        addView(titleLayout, LayoutParams.MATCH_PARENT, titleHeight);
        titleLayout.setBackgroundResource(R.drawable.teach_outline_point_title_bg);
        titleLayout.addView(createTitleView(context, title), titleTextParams);
        titleLayout.addView(createTitleView(context, totalScore), titleScoreParams);

        FrameLayout.LayoutParams itemTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        itemTextParams.leftMargin = itemMarginLeft;
        FrameLayout.LayoutParams itemScoreParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemScoreParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        itemScoreParams.rightMargin = titleMarginRight;
        // The bar is 70dp by 6dp, and the same progressParams object is passed for every row's
        // bar.
        int progressBarW = (int) DisplayUtils.dpToPx(getContext(), 70);
        int progressBarH = (int) DisplayUtils.dpToPx(getContext(), 6);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(progressBarW, progressBarH);
        progressParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        progressParams.rightMargin = (int) DisplayUtils.dpToPx(getContext(), 50);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (i != count - 1) {
                FrameLayout itemLayout = new FrameLayout(context);
                itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                addView(itemLayout, itemParams);
                itemLayout.addView(createItemView(context, items.get(i).content), itemTextParams);
                itemLayout.addView(createScoreView(context, items.get(i).progress), itemScoreParams);
                // progress is a percentage text such as "80%"; strip the sign before parsing
                String progressStr = items.get(i).progress;
                // Text without the sign is kept whole; an empty or null text also stays as it is,
                // and Integer.valueOf then throws, as it does for any non-number.
                if(!TextUtils.isEmpty(progressStr) && progressStr.endsWith("%")){
                    progressStr = progressStr.substring(0, progressStr.length()-1);
                }
                // A failed parse is logged under the tag TeachPointWithScoreView, and the row
                // keeps its text and score without a bar.
                try{
                DrageeProgressView progressView = createProgressView(Integer.valueOf(progressStr));
                itemLayout.addView(progressView,progressParams);
                } catch(Exception e){
                    Logger.log("TeachPointWithScoreView","", e);
                }
                // The divider is added to this list after the row, so each non-last row is
                // followed by exactly one divider.
                addView(createDividerView(context), dividerParams);
            } else {
                FrameLayout itemLayout = new FrameLayout(context);
                // In the last row the bar is added before the text and score, so in this
                // FrameLayout it is drawn beneath them, while the other rows add it last and draw
                // it on top.
                itemLayout.setBackgroundResource(R.drawable.teach_outline_point_last_item_bg);
                addView(itemLayout, itemParams);
                String progressStr = items.get(i).progress;
                if(!TextUtils.isEmpty(progressStr) && progressStr.endsWith("%")){
                    progressStr = progressStr.substring(0, progressStr.length()-1);
                }
                // Unlike the other rows, a parse failure here is caught without logging.
                try{
                    itemLayout.addView(createProgressView(Integer.valueOf(progressStr)),progressParams);
                }catch(Exception ignore){

                }

                itemLayout.addView(createItemView(context, items.get(i).content), itemTextParams);
                itemLayout.addView(createScoreView(context, items.get(i).progress), itemScoreParams);
            }
        }
    }

    /**
     * Builds a bar with the given progress; the value is passed straight to the ProgressBar with
     * no clamping here.
     */
    private DrageeProgressView createProgressView(int currentprogress){
        DrageeProgressView progressView = new DrageeProgressView(getContext());
        progressView.setProgress(currentprogress);
        return progressView;

    }
    /**
     * Used for both the title and the total score text: white, single line, with no background of
     * its own, so the title row's drawable shows through.
     */
    private TextView createTitleView(Context context, String title) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#ffffff"));
        return textView;
    }

    private TextView createItemView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#353535"));
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setSingleLine();
        textView.setText(text);
        textView.setBackgroundColor(Color.parseColor("#ffffff"));
        return textView;
    }

    /**
     * Shows the raw progress text, percent sign included.
     */
    private TextView createScoreView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTypeface(FontUtils.loadTypeface(context, "museo_700"));
        textView.setTextColor(Color.parseColor("#353535"));
        textView.setSingleLine();
        textView.setText(text);
        return textView;
    }

    private View createDividerView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return view;
    }
}
