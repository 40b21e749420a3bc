/*
 * Shows a cancelable popup that only presents the given content text and a close action, with no
 * download step. It reuses the force-update layout, hides that layout's progress area and turns
 * its update button into a button that dismisses the popup. The content text scrolls inside its
 * view when it is longer than the space given.
 */
package com.edu.android.aikid.update;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.android.common.widget.CommonPopupWindow;

public class LatestVersionDialog extends CommonPopupWindow {

    private TextView closeButton;

    private String logTag = "NoUpdateDialog";
    private String content;

    public LatestVersionDialog(Context context, String title, String content) {
        super(context, title);
        this.content = content;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent, so the root view is handed to CommonPopupWindow as returned and
        // not attached here.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_force_dialog, null);
        closeButton = (TextView) contentView.findViewById(R.id.update_button);
        // The layout is shared with the force-update dialog, so the update button's label is
        // replaced and the button is used only to close.
        closeButton.setText("关闭");
        TextView contentText = contentView.findViewById(R.id.force_update_dialog_content);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setText(content);
        // No download runs in this dialog, so the progress area from the shared layout is always
        // hidden.
        contentView.findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        closeButton.setVisibility(View.VISIBLE);
        return contentView;
    }

    private void closeDialog() {
        this.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

}
