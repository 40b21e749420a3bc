/*
 * Dialog fragment base that, on start, copies the host activity's system UI visibility onto the
 * dialog window before the dialog is shown.
 */
package com.edu.android.common.dialog;

import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

public abstract class FullScreenDialogFragment extends DialogFragment {
  @Override
  public void onStart() {
    try {
      // show the dialog without focus so it keeps the host's system UI visibility
      Window window = getDialog().getWindow();
      getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
      super.onStart();
      // The flag is cleared only after super.onStart has shown the dialog, so the window can take
      // focus and input again.
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    } catch (Exception ignored) {
      // On any exception, such as a missing dialog or activity, the fragment still starts
      // normally, just without the visibility copy.
      super.onStart();
    }
  }
}
