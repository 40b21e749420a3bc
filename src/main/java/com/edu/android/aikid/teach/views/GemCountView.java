/*
 * Shows a gem count in a text view inflated into this layout; setGemCount writes the int as
 * decimal text, so 12 becomes "12".
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;

public class GemCountView extends LinearLayout {

  private TextView countView;

  public GemCountView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    View rootView = inflate(context, R.layout.teach_gem_count_view_layout, this);
    countView = rootView.findViewById(R.id.gem_count_tv);
  }

  public void setGemCount(int count) {
    countView.setText(count + "");
  }
}
