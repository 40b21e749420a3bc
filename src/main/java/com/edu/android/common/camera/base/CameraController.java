/*
 * Abstract camera control surface: subclasses implement facing, aspect ratio, zoom, orientation
 * and flash, while the preview view comes from the shared PreviewHost.
 */
package com.edu.android.common.camera.base;

import android.view.View;

import java.util.Set;

public abstract class CameraController {

  protected PreviewHost previewHost;

  public CameraController() {
  }

  public abstract void setFacing(int facing);

  public abstract boolean isCameraOpen();

  public abstract int getFacing();

  public abstract Set<AspectRatio> getSupportedAspectRatios();

  public abstract AspectRatio getAspectRatio();

  public abstract int getZoom();

  public abstract void setDisplayOrientation(int displayOrientation);

  public abstract boolean isFlashAvailable();

  public abstract void setFlashEnabled(boolean flashEnabled);

  public abstract boolean setAspectRatio(AspectRatio ratio);

  /**
   * previewHost has no default value, so a subclass must assign it before this call or the call
   * throws NullPointerException.
   */
  public View getView() {
    return previewHost.getView();
  }
}
