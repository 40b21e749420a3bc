/*
 * Full-screen dialog fragment that cannot be cancelled and asks the user to confirm an exit.
 * Callers set the message and an ExitCallback before showing it. onViewCreated copies the message
 * into the content view, and the close and exit buttons call onCancel and onExit. Neither click
 * dismisses the dialog, so the callback must do that if it is needed.
 */
package com.edu.android.common.activity;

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

import com.edu.android.aikid.R;
import com.edu.android.common.dialog.FullScreenDialogFragment;

public class ExitConfirmDialog extends FullScreenDialogFragment implements
    View.OnClickListener {

  TextView contentView;
  TextView closeView;
  TextView exitView;

  String message;
  private ExitCallback callback;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A transparent background (color 0) and no title leave only the inflated layout visible. Back
    // presses and outside touches do not close the dialog.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
    getDialog().setCanceledOnTouchOutside(false);
    setCancelable(false);

    // Inflated with a null parent, so layout_ attributes on the layout's root are not applied.
    View view = inflater.inflate(R.layout.common_exit_confirm_dialog, null);

    contentView = view.findViewById(R.id.content_tv);
    closeView = view.findViewById(R.id.close_tv);
    exitView = view.findViewById(R.id.exit_tv);
    closeView.setOnClickListener(this);
    exitView.setOnClickListener(this);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setMessage has to be called before the view is created; a later call only updates the field
    // and leaves the shown text unchanged.
    contentView.setText(message);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Showing after the host's state has been saved throws IllegalStateException; that exception
    // is swallowed, and the dialog simply does not appear.
    try {
      super.show(manager, tag);
    } catch (IllegalStateException e) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  public void setMessage(@NonNull String message) {
    this.message = message;
  }

  @Override
  public void onClick(View v) {
    // If no callback is set, both buttons do nothing.
    if (v == closeView) {
      if (callback != null) {
        callback.onCancel();
      }
    } else if (v == exitView) {
      if (callback != null) {
        callback.onExit();
      }
    }
  }

  public interface ExitCallback {

    void onCancel();

    void onExit();
  }

  public void setCallback(ExitCallback callback) {
    this.callback = callback;
  }
}
