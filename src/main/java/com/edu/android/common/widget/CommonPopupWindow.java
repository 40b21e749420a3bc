/*
 * Shows a full-screen dialog built from a shared layout, with a title, a close button and a
 * container frame whose content a subclass supplies. The constructor inflates the layout and wires
 * the close button and key handling. The subclass's view is built lazily on the first show call
 * and added once, guarded by the contentAdded flag. The close button defers to a listener set
 * through setClickListener, and only dismisses the dialog by itself when no listener is set.
 */
package com.edu.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.R;

public abstract class CommonPopupWindow {

  protected Context context;

  volatile boolean contentAdded;
  private Dialog dialog;

  private String title;
  private TextView titleView;
  private View closeButton;
  private View contentView;

  private View.OnClickListener clickListener;

  private FrameLayout container;


  public CommonPopupWindow(Context context, String title) {
    // With a null context nothing is built and dialog stays null, so show and dismiss then do
    // nothing and isShowing reports false.
    if (context == null) return;

    this.title = title;

    this.context = context;
    contentView = LayoutInflater.from(this.context).inflate(R.layout.common_popup_window, null);

    if (contentView == null) return;

    contentView.setFocusable(true);
    dialog = new Dialog(this.context, R.style.Common_Dialog_Fullscreen);
    // isCancelable is called from this constructor, so a subclass override runs before the
    // subclass's own field initialisers have run.
    dialog.setCancelable(isCancelable());
    dialog.setContentView(contentView);

    closeButton = contentView.findViewById(R.id.pop_close);
    titleView = (TextView) contentView.findViewById(R.id.pop_title);
    titleView.setText(title);
    container = (FrameLayout) contentView.findViewById(R.id.common_popup_container);


    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (clickListener != null) {
          clickListener.onClick(view);
        } else {
          dismiss();
        }
      }
    });

    contentView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keycode, KeyEvent event) {
        h.b("CommonPopupWindow", "onKey");
        // Returning true consumes the back key in this view's key listener; every other key
        // returns false and is passed on.
        if (keycode == KeyEvent.KEYCODE_BACK) {
          return true;
        }
        return false;
      }
    });
  }

  protected Context getContext() {
    return context;
  }

  private void onDownloadStart() {

    // The subclass content spans the container's full width and takes its own height.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    container.addView(createContentView(), layoutParams);
  }

  protected abstract View createContentView();

  public void show() {


    // contentAdded is set before the content is built, so later show calls reuse the existing
    // content instead of adding a second copy.
    if (!contentAdded && container != null) {
      contentAdded = true;
      onDownloadStart();
    }

    if (dialog != null) {
      dialog.show();
    }
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * provide custom close button click listener
   *
   * @param listener on clickListener
   */
  public void setClickListener(View.OnClickListener listener) {
    clickListener = listener;
  }

  public boolean isShowing() {
    return dialog != null ? dialog.isShowing() : false;
  }

  protected boolean isCancelable() {
    return true;
  }

  /**
   * Whether the window's context can still show it: a context that is not an activity on its way
   * out.
   */
  protected boolean isContextAlive() {
    if (context instanceof Activity) {
      return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }
    return context != null;
  }
}
