package com.edu.android.common.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a speech-bubble popup (teach_bubble_popup): a frame that its layout gives the
 * bubble's size and colour.
 */
public class BubbleLayout extends FrameLayout {
    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        // Used when the frame is inflated from the popup's layout.
        super(context, attrs);
    }
}
