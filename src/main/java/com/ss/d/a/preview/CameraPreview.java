/*
 * Builds a camera capture engine from a PreviewConfig and relays each frame it produces to the
 * registered FrameListeners. The constructor wires the engine to the GL surface, passes the effect
 * path and device model to the engine's setup, and makes this object the engine's frame callback.
 * A FilterForwarder hands filter commands from a bound EffectBinder to the same engine. start and
 * stop drive capture, and finishPreview ends it and reports whether any frame arrived.
 */
package com.ss.d.a.preview;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.ss.camera.CameraSettings;
import com.ss.capture.CaptureEngine;
import com.ss.d.a.preview.filter.EffectBinder;
import com.ss.d.a.preview.filter.FilterListener;

import javax.microedition.khronos.egl.EGLContext;

public class CameraPreview extends FrameListenerHolder implements CaptureEngine.FrameCallback {

  private CaptureEngine camera;

  private PreviewConfig config;

  private FilterListener effectListener;

  /**
   * Set by the first delivered frame; finishPreview reports it and then clears it, so the next
   * session starts from false.
   */
  private boolean frameReceived;

  public CameraPreview(GLSurfaceView glSurfaceView, PreviewConfig config) {
    this.config = config;

    CameraSettings cameraConfig = new CameraSettings(config.context, config.cameraId, config.width, config.height, config.orientation);
    camera = new CaptureEngine(config.context, glSurfaceView, config.facing == 1, cameraConfig);

    String deviceModel = Build.MODEL;
    camera.setup(config.effectPath, deviceModel, true, config.mirrored);
    camera.setFrameCallback(this);

    effectListener = new FilterForwarder(camera);
  }

  public void start() {
    camera.start();
  }

  public void stop() {
    camera.stop();
  }

  public void finishPreview() {
    camera.finish();

    // Reports 0 when at least one frame arrived and 1 when none did.
    if (config.statsListener != null) {
      config.statsListener.onStats("hotsoon_live_anchor_preview_failure_rate", frameReceived ?
          0 : 1, null);
    }

    PreviewLog.log("preview result:" + frameReceived);
    frameReceived = false;
  }

  public void bindEffect(EffectBinder effect) {
    // Checks the configured resource path, not anything on the binder; a null, empty or missing
    // path throws before the binder receives the listener.
    if (config.effectPath == null || !FileChecker.exists(config.effectPath)) {
      throw new IllegalArgumentException("effect resource not exits");
    }

    effect.bind(config.context, this.effectListener);
  }

  @Override
  public void onFrameAvailable(EGLContext context, int textureId, int width, int height, int degree,
                long timestamp) {

    // Uses the same monitor as the synchronized addListener, so a listener added from another
    // thread cannot change the list during this loop; listeners is null until the first add.
    synchronized (this) {
      frameReceived = true;
      if (listeners != null) {
        for (FrameListener listener : listeners) {
          listener.onFrame(context, textureId, width, height, degree, timestamp);
        }
      }
    }

  }

  public CaptureEngine getCamera() {
    return this.camera;
  }

}
