/*
 * Row of numbered tabs, one per ViewPager page, that both follows and drives the pager's current
 * page. setViewPager binds the pager, registers this view as its page listener and builds the tabs
 * through populate. Tapping a tab and swiping the pager both lead into setCurrentItem, which moves
 * the pager and marks only the matching tab as selected. populate and setCurrentItem need a bound
 * pager first.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.utils.FontUtils;

public class TextBookPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final int itemMargin;
    private final int itemSize;
    private ViewPager viewPager;
    private int currentItem;

    public TextBookPageIndicator(Context context) {
        this(context, null);
    }

    public TextBookPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        // Tab size and spacing are fixed in dp and converted to pixels once here.
        itemMargin = (int)DisplayUtils.dpToPx(context, 8);
        itemSize = (int)DisplayUtils.dpToPx(context, 16);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the listener is not added twice to it.
        if (viewPager == view) {
            return;
        }
        // The pager needs its adapter set before binding, because populate reads the page count
        // from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        populate();
    }

    /**
     * Rebuilds every tab from scratch; tabs are created only here, so this has to run again after
     * the adapter's page count changes.
     */
    public void populate() {
        removeAllViews();
        final int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setTextSize(10);
            tab.setText(String.valueOf(i + 1));
            tab.setTextColor(Color.WHITE);
            tab.setTypeface(FontUtils.loadTypeface(getContext(), "museo_700"));
            tab.setGravity(Gravity.CENTER);
            tab.setIncludeFontPadding(false);
            tab.setBackgroundResource(R.drawable.teach_textbook_indicator_bg);
            final int pageIndex = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(pageIndex);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            // The first tab gets no left margin, so gaps appear only between tabs.
            layoutParams.leftMargin = i != 0 ? itemMargin : 0;
            addView(tab, layoutParams);
        }

        // Pulls the saved index back when the page count shrinks past it: currentItem 7 with 5
        // pages becomes 4.
        if(currentItem > count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentItem = item;
        // When this changes the page, the pager calls onPageSelected, which comes back here with
        // the same index. The pager ignores a request for the page it already shows, so the chain
        // of calls ends there.
        viewPager.setCurrentItem(item);

        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = getChildAt(i);
            // The selected state lets the tab background reflect the current page; an index with
            // no matching tab leaves every tab unselected.
            final boolean isSelected = i == item;
            child.setSelected(isSelected);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
