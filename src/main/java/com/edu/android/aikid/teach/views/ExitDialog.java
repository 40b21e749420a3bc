/*
 * A full-screen dialog with a transparent window and no title. The user cannot dismiss it by
 * tapping outside or pressing back; the only way out is the exit text, whose click is forwarded to
 * the ExitDialogListener. show swallows IllegalStateException, so a call made after the host has
 * saved its state shows nothing instead of crashing.
 */
package com.edu.android.aikid.teach.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.common.dialog.FullScreenDialogFragment;

public class ExitDialog extends FullScreenDialogFragment implements View.OnClickListener {

  private TextView contentView;
  private TextView exitView;

  private ExitDialogListener listener;

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // A window feature must be requested before the dialog's content is set, and that happens only
    // after onCreateView returns.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);

    // Combined with setCanceledOnTouchOutside(false), this also blocks the back key from closing
    // the dialog.
    setCancelable(false);

    View rootView = inflater.inflate(R.layout.teach_exit_dialog_layout, null);
    contentView = rootView.findViewById(R.id.content_tv);
    exitView = rootView.findViewById(R.id.exit_tv);
    exitView.setOnClickListener(this);

    return rootView;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      super.show(manager, tag);
    } catch (IllegalStateException e) {
      // 状态已保存时无法显示，忽略
    }
  }

  public void setExitListener(ExitDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // The dialog does not dismiss itself on exit; the listener must. Without a listener the tap
    // does nothing and the dialog stays open.
    if (v == exitView && listener != null) {
      listener.onExitClicked();
    }
  }

  public interface ExitDialogListener {
    void onExitClicked();
  }
}
