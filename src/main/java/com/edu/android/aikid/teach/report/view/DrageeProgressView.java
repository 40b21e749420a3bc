/*
 * Compound view that inflates the teach_dragee_progress layout into itself and exposes only the
 * progress of the ProgressBar found there; ScoreOutlineView creates one per scored item.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.edu.android.aikid.teach.R;

public class DrageeProgressView extends FrameLayout {
    private ProgressBar progressBar;

    public DrageeProgressView(Context context){
        this(context, null);
    }

    public DrageeProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // Passing this as parent attaches the inflated layout to this FrameLayout, so the returned
        // view is this view and findViewById searches its new children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.teach_dragee_progress, this);
        progressBar = contentView.findViewById(R.id.progress_bar);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }
}
