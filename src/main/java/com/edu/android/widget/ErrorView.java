package com.edu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.R;

/**
 * Error or empty placeholder of a page that failed to load: a picture, a line of text and a retry
 * button. Callers may change the picture (imageView), hide the button (retryView) and add views
 * of their own, laid out as in a RelativeLayout.
 */
public class ErrorView extends RelativeLayout {
    public final ImageView imageView;
    public final View retryView;
    private final TextView textView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the layout's children become ErrorView's own; the layout must
        // hold error_image, error_text and error_retry, or the fields end up null.
        LayoutInflater.from(context).inflate(R.layout.common_error_view, this, true);
        imageView = (ImageView) findViewById(R.id.error_image);
        textView = (TextView) findViewById(R.id.error_text);
        retryView = findViewById(R.id.error_retry);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setRetryListener(View.OnClickListener listener) {
        // A hidden retryView keeps its listener and fires again once shown.
        retryView.setOnClickListener(listener);
    }
}
