/*
 * Offers an optional update: the user can close the popup or start the update. Starting the update
 * swaps the action buttons for a progress bar, then either installs an APK that UpdateHelper
 * already has or asks it to start a download. The dialog registers itself as UpdateHelper's UI
 * callback in its constructor, so download start, progress, success and failure drive the tip text
 * and progress bar. Those callbacks use views assigned in createContentView, so they rely on the
 * content view having been built first. Both close paths cancel a running download before
 * dismissing.
 */
package com.edu.android.aikid.update;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.android.common.widget.CommonPopupWindow;

import java.io.File;

public class UpdateAvailableDialog extends CommonPopupWindow implements UpdateCallback {

    private View actionContainer;
    private View progressBarContainer;
    private TextView closeButton;
    private ProgressBar progressBar;
    private TextView updateButton;
    private TextView contentText;
    private TextView updateTip;

    public String content;

    public UpdateAvailableDialog(Context context, String title, String content) {
        super(context, title);
        this.content = content;

        // The listener given to the base popup goes to onCancelClicked, which cancels a running
        // download first and then dismisses.
        this.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        // Registered at construction, not in show(), unlike UpdateTipDialog.
        UpdateHelper.getInstance().setUiCallback(this);
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_normal_update_layout, null);
        actionContainer = contentView.findViewById(R.id.action_container);
        progressBarContainer = contentView.findViewById(R.id.progress_bar_container);

        // Initial state: action buttons visible and progress area hidden. startUpdate and the
        // download callbacks switch between these two.
        actionContainer.setVisibility(View.VISIBLE);
        progressBarContainer.setVisibility(View.GONE);

        closeButton = (TextView) contentView.findViewById(R.id.dialog_close);
        updateButton = (TextView) contentView.findViewById(R.id.dialog_button_update);

        contentText = contentView.findViewById(R.id.normal_update_dialog_content);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setText(content);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        updateTip = (TextView) contentView.findViewById(R.id.update_tip);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        return contentView;
    }

    void onCloseClicked() {
        if (UpdateHelper.getInstance().isDownloading()) {
            UpdateHelper.getInstance().cancelDownload();
        }
        dismiss();
    }

    void startUpdate() {
        actionContainer.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
        // Reset to 0 so a bar filled by an earlier run does not show stale progress when the
        // update starts again.
        progressBar.setProgress(0);

        // If a download is already running, only the UI switches to progress and no second
        // download is started. Its callbacks keep moving the bar.
        if (!UpdateHelper.getInstance().isDownloading()) {
            if (!UpdateHelper.getInstance().installIfDownloaded()) {
                UpdateHelper.getInstance().startDownload();
            } else {
                // installIfDownloaded returned true, so no download or progress will follow. The
                // action buttons come back at once.
                progressBarContainer.setVisibility(View.GONE);
                actionContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    void onCancelClicked() {
        if (UpdateHelper.getInstance().isDownloading()) {
            UpdateHelper.getInstance().cancelDownload();
        }
        dismiss();
    }

    @Override
    public void onDownloadStart() {
        updateTip.setText(getContext().getResources().getString(R.string.update_updating));

    }

    @Override
    public void onDownloadProgress(int percent) {
        // Success sets 100 below, so percent is treated as a 0 to 100 value.
        progressBar.setProgress(percent);
    }

    @Override
    public void onDownloadCancel() {

    }

    @Override
    public void onDownloadSuccess(File file) {
        // The bar is filled and installApk is called, then the action buttons are shown again so
        // the user can tap update again or close.
        updateTip.setText(getContext().getResources().getString(R.string.update_finish));
        progressBar.setProgress(100);
        UpdateHelper.getInstance().installApk();
        progressBarContainer.setVisibility(View.GONE);
        actionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFail() {
        updateTip.setText(getContext().getResources().getString(R.string.update_fail));
        // Only the action buttons are made visible here. The progress area keeps whatever
        // visibility it had.
        actionContainer.setVisibility(View.VISIBLE);
    }
}
