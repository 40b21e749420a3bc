/*
 * Abstract source of the View that CameraController.getView returns.
 */
package com.edu.android.common.camera.base;

import android.view.View;

public abstract class PreviewHost {

  public abstract View getView();
}
