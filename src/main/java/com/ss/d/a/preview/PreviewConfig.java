/*
 * Holds the camera preview settings that CameraPreview reads directly through package access.
 * Instances are made only by the nested builder, which requires a context and fills in a default
 * size.
 */
package com.ss.d.a.preview;

import android.content.Context;

public class PreviewConfig {

  int width;
  int height;
  int facing;
  /**
   * This initializer is overwritten in the constructor by the builder's cameraId, which is 0
   * unless setCameraId was called.
   */
  int cameraId = 1;
  int orientation = 0;

  String effectPath;

  Context context;

  StatsListener statsListener;

  boolean mirrored;

  private PreviewConfig(PreviewConfigBuilder builder) {
    this.context = builder.context;
    this.height = builder.height;
    this.width = builder.width;
    this.facing = builder.facing;
    this.effectPath = builder.effectPath;
    this.statsListener = builder.statsListener;
    this.cameraId = builder.cameraId;
    this.orientation = builder.orientation;
    this.mirrored = builder.mirrored;
  }

  public static class PreviewConfigBuilder {
    private int width;
    private int height;
    private int facing;
    private int cameraId;
    private int orientation;

    private String effectPath;
    boolean mirrored;

    private StatsListener statsListener;

    private Context context;

    public PreviewConfigBuilder(Context context) {
      this.context = context;
    }

    public PreviewConfigBuilder setSize(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public PreviewConfigBuilder setEffectPath(String path) {
      this.effectPath = path;
      return this;
    }

    public PreviewConfigBuilder setFacing(int facing) {
      this.facing = facing;
      return this;
    }

    public PreviewConfigBuilder setCameraId(int id) {
      this.cameraId = id;
      return this;
    }

    public PreviewConfigBuilder setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    /**
     * A null context throws here, because the context is passed on to CameraSettings and
     * CaptureEngine.
     */
    public PreviewConfig build() {
      if (context == null) {
        throw new NullPointerException("context is null");
      }

      // Only zero is treated as unset: building without setSize gives 720 by 1280, setSize(0, 480)
      // gives 720 by 480, and negative values pass through.
      width = width == 0 ? 720 : width;
      height = height == 0 ? 1280 : height;

      return new PreviewConfig(this);
    }
  }

}
