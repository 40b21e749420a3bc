package com.edu.android.aikid.teach.views;

import android.graphics.Canvas;

/**
 * A drawing that is redrawn on each frame until isFinished reports it is done.
 */
public interface CanvasEffect {

  void draw(Canvas canvas);

  boolean isFinished();
}
