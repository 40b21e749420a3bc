/*
 * A TextureView subclass that passes each of the four constructor forms straight to TextureView
 * and adds no behaviour of its own.
 */
package com.edu.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Base of the app's video views: a TextureView with the four standard constructors.
 */
public class BaseTextureView extends TextureView {

  public BaseTextureView(Context context) {
    super(context);
  }

  public BaseTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseTextureView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The four-argument TextureView constructor exists only from API level 21 on.
   */
  public BaseTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
