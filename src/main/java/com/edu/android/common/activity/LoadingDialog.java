/*
 * Blocking loading dialog that shows a Lottie animation and an optional message and uses the
 * common_loading_dialog style. It cannot be cancelled by touch or back; instead, the back key is
 * passed to the owning activity's onBackPressed. show returns early when the dialog is already
 * showing and copies the activity's system UI visibility onto the dialog. Any Throwable thrown by
 * show or dismiss is caught and printed.
 */
package com.edu.android.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.edu.android.aikid.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnKeyListener {

  private LottieAnimationView animationView;
  private TextView messageView;
  private String message;
  private Activity activity;

  public LoadingDialog(@NonNull Activity activity) {
    super(activity, R.style.common_loading_dialog);
    this.activity = activity;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);
    setOnKeyListener(this);
    setCancelable(false);
    setContentView(R.layout.common_loading_dialog);
    animationView = findViewById(R.id.lottie_anim_view);
    messageView = findViewById(R.id.loading_tv);
    // Applies a message that was set before onCreate; a null or empty message keeps the layout's
    // own text.
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    }
  }

  /**
   * Both the down and up events of the back key are consumed, but onBackPressed runs only on
   * ACTION_UP, so one press triggers it once.
   */
  @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        activity.onBackPressed();
      }
      return true;
    }
    return false;
  }

  /**
   * Before onCreate the message is only stored; afterwards the view is updated directly.
   */
  public void setMessage(String message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(message);
    }
  }

  @Override public void show() {
    if (isShowing()) {
      return;
    }
    // The window is added while not focusable and with the activity's system UI flags, so showing
    // it does not bring back system bars the activity has hidden. Clearing the flag afterwards
    // lets the dialog take focus and receive the back key handled in onKey.
    try {
      // set the dialog to not focusable
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      getWindow().getDecorView()
          .setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
      super.show();
      // clear FLAG_NOT_FOCUSABLE again
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override public void dismiss() {
    try {
      super.dismiss();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
