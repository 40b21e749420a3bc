/*
 * Inflates the volume tip layout into this RelativeLayout and forwards taps on its close text to
 * an OnCloseListener.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;

public class TipView extends RelativeLayout {
    private TextView closeView;

    /**
     * Replaced on each setListener call and read at tap time.
     */
    private OnCloseListener closeListener;

    public TipView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.teach_volume_tip_view, this);
        closeView = (TextView) view.findViewById(R.id.teach_tip_close_tv);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener, or with a null listener, are ignored.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
