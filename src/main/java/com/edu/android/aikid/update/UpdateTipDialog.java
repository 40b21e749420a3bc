/*
 * Shows an update popup whose only action is an update button. Starting the update swaps that
 * button for a progress bar and either installs an APK that UpdateHelper already has or asks it to
 * start a download. The popup registers itself as UpdateHelper's UI callback each time it is
 * shown, and the callbacks update the tip text, the bar and the button. The listener handed to the
 * base popup opens an UpdateHitDialog. Declining there calls ProcessUtils.killProcess, and
 * accepting closes it and starts the update, so this dialog gives no path that dismisses it and
 * leaves the process running.
 */
package com.edu.android.aikid.update;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.n;
import com.edu.android.common.widget.CommonPopupWindow;
import com.edu.android.util.ProcessUtils;

import java.io.File;

public class UpdateTipDialog extends CommonPopupWindow implements UpdateCallback {

    private FrameLayout progressBarContainer;
    private ProgressBar progressBar;
    private TextView updateButton;
    private TextView updateTip;
    private UpdateHitDialog hitDialog;

    private String logTag = "ForceUpdateDialog";
    private String content;

    public UpdateTipDialog(Context context, String title, String content) {
        super(context, title);
        this.content = content;

        this.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint dialog is created once and reused on later clicks. Its listener is set
                // only at that first creation.
                if (hitDialog == null) {
                    hitDialog = new UpdateHitDialog(context);
                    hitDialog.setListener(new UpdateHitDialog.UpdateHitDialogListener() {
                        @Override
                        public void onCancel() {
                            ProcessUtils.killProcess();
                        }

                        @Override
                        public void onUpdate() {
                            // The hint dialog is cancelled before the update starts, so the
                            // progress area of this dialog is what the user sees next.
                            hitDialog.cancel();
                            startUpdate();
                        }
                    });
                }
                hitDialog.show();
            }
        });
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_force_dialog, null);
        updateButton = (TextView) contentView.findViewById(R.id.update_button);
        TextView contentText = contentView.findViewById(R.id.force_update_dialog_content);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setText(content);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });

        progressBarContainer = (FrameLayout) contentView.findViewById(R.id.progress_bar_container);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        // Progress stays hidden until startUpdate runs. The update button is forced visible
        // whatever the layout's default is.
        progressBarContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        updateTip = (TextView) contentView.findViewById(R.id.update_tip);
        return contentView;
    }

    /**
     * Same flow as in UpdateAvailableDialog. If a download is already running, only the UI
     * switches and no second download starts. If installIfDownloaded returns true, the button
     * comes back at once because no progress will follow.
     */
    private void startUpdate() {
        progressBarContainer.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);

        if (!UpdateHelper.getInstance().isDownloading()) {
            if (!UpdateHelper.getInstance().installIfDownloaded()) {
                UpdateHelper.getInstance().startDownload();
            } else {
                progressBarContainer.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDownloadStart() {
        updateTip.setText(getContext().getResources().getString(R.string.update_updating));
    }

    @Override
    public void show() {
        super.show();
        // Registered after super.show(), so download callbacks reach this dialog only once it has
        // been shown at least once.
        UpdateHelper.getInstance().setUiCallback(this);
    }

    @Override
    public void onDownloadProgress(int progress) {
        com.bytedance.common.utility.h.b(logTag, "onDownloadProgress " + progress);
        progressBar.setProgress(progress);
    }

    @Override
    public void onDownloadCancel() {

    }

    @Override
    public void onDownloadSuccess(File file) {
        com.bytedance.common.utility.h.b(logTag, "onDownloadSuccess");
        updateTip.setText(getContext().getResources().getString(R.string.update_finish));
        // The bar is filled before installApk is called. The update button then returns, so a
        // later tap goes back through installIfDownloaded instead of starting a new download.
        progressBar.setProgress(100);
        UpdateHelper.getInstance().installApk();
        progressBarContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFail() {
        com.bytedance.common.utility.h.b(logTag, "onDownloadFail");
        updateTip.setText(getContext().getResources().getString(R.string.update_fail));
        n.a(getContext(), getContext().getResources().getString(R.string.update_fail));
        // On failure the progress area is hidden and the update button restored, so the user can
        // retry through startUpdate.
        progressBarContainer.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
    }
}
