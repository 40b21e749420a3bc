/*
 * Stores the context and filter listener handed over by CameraPreview.bindEffect in package
 * fields, which subclasses such as FilterEffect use to send commands.
 */
package com.ss.d.a.preview.filter;

import android.content.Context;

public class EffectBinder {

  FilterListener listener;

  Context context;

  public void bind(Context context, FilterListener listener) {
    this.context = context;
    this.listener = listener;
  }

}
