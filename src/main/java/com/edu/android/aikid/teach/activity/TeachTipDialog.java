/*
 * Shows a tip dialog with a message and two buttons, close and exit, in an untitled window with a
 * transparent background that back presses and outside taps cannot close. Texts given through the
 * setters before the views exist are kept in fields and applied in onCreateView; after that the
 * setters write to the views directly. Button clicks go through onClick to a TipDialogListener,
 * and the dialog takes no other action on a click.
 */
package com.edu.android.aikid.teach.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.common.dialog.FullScreenDialogFragment;

public class TeachTipDialog extends FullScreenDialogFragment implements View.OnClickListener {
    private String contentText;
    private String closeText;
    private String exitText;
    private TextView contentView;
    private TextView closeView;
    private TextView exitView;
    private TipDialogListener listener;
    /**
     * For this field and exitBackgroundRes, -1 means no background resource was chosen, so the
     * layout's own background stays.
     */
    private int closeBackgroundRes = -1;
    private int exitBackgroundRes = -1;
    /**
     * Any value of zero or more turns on the dim step in onStart(); below zero leaves the window's dim
     * alone.
     */
    private float dimAmount = -1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both flags off, neither a back press nor a tap outside closes the dialog; only code
        // can dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        View view = inflater.inflate(R.layout.teach_tip_dialog, null);
        contentView = (TextView) view.findViewById(R.id.content_tv);
        closeView = (TextView) view.findViewById(R.id.close_tv);
        exitView = (TextView) view.findViewById(R.id.exit_tv);

        // Null or empty texts are skipped here so the layout's default strings stay, while the
        // setters below write any value, even an empty one, once the views exist.
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }

        if (!TextUtils.isEmpty(closeText)) {
            closeView.setText(closeText);
        }

        if (!TextUtils.isEmpty(exitText)) {
            exitView.setText(exitText);
        }

        if (closeBackgroundRes != -1) {
            closeView.setBackgroundResource(closeBackgroundRes);
        }

        if (exitBackgroundRes != -1) {
            exitView.setBackgroundResource(exitBackgroundRes);
        }

        closeView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        return view;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager returns quietly, and any exception from super.show is caught and dropped,
        // so the caller gets no sign when the dialog was not shown.
        if (manager == null) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The field only decides whether this step runs: for any value of zero or more the dim
        // written is 0.8, and with no window the step is skipped.
        if (dimAmount >= 0) {
            Window window = getDialog().getWindow();
            if (window == null) {
                return;
            }

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.8f;
            window.setAttributes(lp);
        }
    }


    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
        // Before onCreateView runs the view is null, so only the field is kept and onCreateView
        // applies it later.
        if (closeView != null) {
            closeView.setText(closeText);
        }
    }

    public void setExitText(String exitText) {
        this.exitText = exitText;
        if (exitView != null) {
            exitView.setText(exitText);
        }
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        if (contentView != null) {
            contentView.setText(contentText);
        }
    }


    @Override
    public void onClick(View view) {
        // The clicked view is matched by reference against the two buttons; with no listener set,
        // a click does nothing.
        if (view == closeView) {
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (view == exitView) {
            if (listener != null) {
                listener.onExitClick();
            }
        }
    }

    public interface TipDialogListener {
        public void onCloseClick();

        public void onExitClick();
    }


}
