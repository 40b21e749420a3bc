package com.edu.android.aikid.teach.views;

import android.graphics.Canvas;

/**
 * A drawing that is redrawn on each frame while isAlive reports it is not done.
 */
public interface CanvasEffect {

  void draw(Canvas canvas);

  boolean isAlive();
}
