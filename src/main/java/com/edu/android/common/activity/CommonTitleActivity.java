/*
 * Fills AbsActivity's initTitleBar hook. It finds the view with id title_bar, swaps it for a
 * CommonTitleBar if it is not one already, then looks up the back, right-text and title views
 * inside it and routes back clicks to goBack. If the layout has no title_bar, all four fields stay
 * null.
 */
package com.edu.android.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.common.widget.CommonTitleBar;
import com.edu.android.util.ViewUtils;

/**
 * 通用标题栏
 */

public abstract class CommonTitleActivity extends BaseActivity {

    protected ViewGroup titleBar;

    protected TextView backButton;

    protected TextView rightText;

    protected TextView titleText;

  @Override
  protected void initTitleBar() {
    titleBar = findViewById(R.id.title_bar);
    if (titleBar != null) {
      if (!(titleBar instanceof CommonTitleBar)) {
        // The replacement returned by ViewUtils.replaceView becomes titleBar, so the child lookups
        // below search the CommonTitleBar and not the original view.
        titleBar = (ViewGroup) ViewUtils.replaceView(titleBar, new CommonTitleBar(this));
      }
      backButton = titleBar.findViewById(R.id.back);
      rightText = titleBar.findViewById(R.id.right_text);
      titleText = titleBar.findViewById(R.id.title);
      if (backButton != null) {
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            goBack();
          }
        });
      }
    }
  }

  /**
   * Does nothing when no title view was found or when it is called before initTitleBar has run.
   */
  protected void setTitleRes(int res) {
    if (titleText != null) {
      titleText.setText(res);
    }
  }
}
