/*
 * Wraps a Livestream instance as a target-state machine. Each command records the wanted state in
 * targetState and calls the library only when its current state allows; otherwise the state-change
 * listener later reaches that target through the applyTargetAfter methods. The library is
 * initialised on the first pushed frame from LiveStreamConfig. Starting or resuming also needs an
 * EGL context from pushFrame, which is dropped on pause and stop and taken again from the next
 * frame. Frames reach the library through the pusher handed to the external video source, and only
 * while that source is started. While a retry runs, state changes are ignored and pause and stop
 * go straight to the library.
 */
package com.ss.d.a.stream;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.livestream.LiveConfig;
import com.bytedance.livestream.Livestream;

import javax.microedition.khronos.egl.EGLContext;

class StreamDriver {

  /**
   * Package access lets LiveStreamController expose this instance through getLivestream.
   */
  Livestream livestream;

  private LiveStreamConfig config;

  /**
   * Non-null only from the frame that supplied it until the next pause or stop; start and resume
   * wait while it is null.
   */
  private EGLContext sharedContext;

  private StateCallback callback;

  // Livestream states: 2 inited, 4 started, 6 paused, 9 stopped, 13 released
  private int targetState;

  /**
   * True between onRetryStart and onRetryEnd; while it is set the state listener acts on nothing.
   */
  private boolean reconnecting;

  /**
   * Set after the one-time init in pushFrame, so LiveConfig is built only once per driver.
   */
  private boolean initialized;

  /**
   * Copied from the config at init and used for every pushed texture, so later config changes do
   * not resize frames.
   */
  int width = 0;
  int height = 0;

  private Livestream.IExternalVideoFramePusher framePusher;
  private boolean sourceStarted;

  StreamDriver(LiveStreamConfig config, StateCallback callback) {
    if (config == null) {
      throw new IllegalArgumentException("config is null");
    }

    this.config = config;
    this.callback = callback;

    Context context = config.context;
    livestream = new Livestream(context);
    livestream.intLiveMode(true, true, true);

    livestream.setExternalVideoSource(videoSource);
    livestream.setLiveStateListener(stateListener);

    // The driver begins with the initialised state as its target, so nothing starts until start or
    // resume asks for it.
    targetState = 2;
  }

  void start(String publishUrl) {
    if (!TextUtils.isEmpty(publishUrl)) {
      // The new URL is kept in the shared config, so later starts from applyTargetAfterInit,
      // applyTargetAfterStop or pushFrame publish to it too.
      config.publishUrl = publishUrl;
    }

    int state = livestream.getState();
    // Already started, or in state 0, -1 or 13: the call is dropped without changing targetState.
    if (4 == state ||
        0 == state ||
        -1 == state ||
        13 == state) {
      StreamLog.debug("ignore start operator, current state:" + state);
      return;
    }

    // The target is set before the readiness check, so a start that cannot run now is replayed
    // when the library reaches a suitable state or the next frame brings a context.
    targetState = 4;
    StreamLog.debug("expect state change to started");

    if (!isReadyToStart()) {
      StreamLog.debug("not ready to start immediately, current state:" + state);
      return;
    }

    StreamLog.debug("do start operator");
    livestream.setUrl(config.publishUrl);
    livestream.startLive();
  }

  /**
   * Start needs a shared EGL context and one of the states 9, 2 or 6.
   */
  private boolean isReadyToStart() {
    if (sharedContext == null) {
      return false;
    }

    int state = livestream.getState();
    return 9 == state ||
        2 == state ||
        6 == state;
  }

  void resume() {
    int state = livestream.getState();
    if (4 == state ||
        0 == state ||
        -1 == state ||
        13 == state) {
      StreamLog.debug("ignore resume operator, current state:" + state);
      return;
    }

    targetState = 4;
    StreamLog.debug("expect state change to started");

    if (!isReadyToResume()) {
      StreamLog.debug("not ready to resume immediately, current state:" + state);
      return;
    }

    StreamLog.debug("do resume operator");
    livestream.resume();
  }

  private boolean isReadyToResume() {
    if (sharedContext == null) {
      return false;
    }

    return 6 == livestream.getState();
  }

  void pause() {
    // During a retry the library state is not checked: pause is forced and the target is recorded
    // for later.
    if (reconnecting) {
      targetState = 6;
      livestream.pause();
      StreamLog.debug("force to pause during reconnecting");
      return;
    }

    int state = livestream.getState();
    // Pause is ignored in state 0, -1, 6, 9 or 13; from any other state except 4 only the target
    // is recorded, and applyTargetAfterStart replays the pause once state 4 is reported.
    if (6 == state ||
        0 == state ||
        13 == state ||
        -1 == state ||
        9 == state) {

      StreamLog.debug("ignore pause operator, current state:" + state);
      return;
    }

    targetState = 6;
    StreamLog.debug("expect state change to paused");

    if (!isReadyToPause()) {
      StreamLog.debug("not ready to pause immediately, current state:" + state);
      return;
    }

    StreamLog.debug("do pause operator");
    livestream.pause();
  }

  private boolean isReadyToPause() {
    return 4 == livestream.getState();
  }

  void stop() {
    if (reconnecting) {
      targetState = 9;
      livestream.stopLive();
      StreamLog.debug("force to pause during reconnecting");
      return;
    }

    int state = livestream.getState();
    // Only states 3 to 8 pass this guard, and only 4 or 6 stop at once; from 3, 5, 7 or 8 the
    // target waits for the started or paused callback.
    if (state <= 2 || state >= 9) {
      StreamLog.debug("ignore stop operator, current state:" + state);
      return;
    }

    targetState = 9;

    if (!isReadyToStop()) {
      StreamLog.debug("not ready to stop immediately, current state:" + state);
      return;
    }

    StreamLog.debug("do stop operator");
    livestream.stopLive();
  }

  private boolean isReadyToStop() {
    int state = livestream.getState();

    return 4 == state ||
        6 == state;
  }

  void release() {
    int state = livestream.getState();
    if (13 == state) {
      StreamLog.debug("ignore release operator, current state:" + state);
      return;
    }

    targetState = 13;

    // From state 0 the library is released directly, without reset.
    if (state == 0) {
      StreamLog.debug("do release operator");
      livestream.release();
      return;
    }

    if (!isReadyToRelease()) {
      StreamLog.debug("not ready to release immediately, current state:" + state);
      return;
    }

    StreamLog.debug("do release operator");
    // Every other ready state (9, -1, 4, 2 or 6) resets before release; other states wait for a
    // callback that handles target 13.
    livestream.reset();
    livestream.release();
  }

  private boolean isReadyToRelease() {
    int state = livestream.getState();

    return 9 == state ||
        -1 == state ||
        4 == state ||
        2 == state ||
        6 == state;
  }

  void pushFrame(EGLContext context, int textureId) {
    // The first frame initialises the library once: bitrates are multiplied by 1000, videoMode is
    // true for mode 0, volumeInterval goes to duration, and this frame's context becomes the
    // shared context in LiveConfig.
    if (!initialized) {
      width = config.width;
      height = config.height;

      LiveConfig liveConfig = new LiveConfig.Builder()
          .size(width, height)
          .frameRate(config.frameRate)
          .biteRate(config.videoBitrate * 1000)
          .minBiteRate(config.minVideoBitrate * 1000)
          .maxBiteRate(config.maxVideoBitrate * 1000)
          .hardencode(config.hardEncode)
          .profileLevelId(config.profileLevel)
          .audioSampleRate(config.audioSampleRate)
          .videoMode(config.mode == 0)
          .publishURL(config.publishUrl)
          .duration(config.volumeInterval)
          .volumeListener(config.volumeListener)
          .maxRetryTimes(config.maxRetryTimes)
          .sharedContext(context)
          .build();

      livestream.init(liveConfig);

      initialized = true;
    }

    // A context is adopted only while none is held; a pending start target is then replayed, using
    // resume if the library is paused and start otherwise.
    if (sharedContext == null) {
      sharedContext = context;
      livestream.setSharedContext(context);

      if (targetState == 4) {
        if (6 == livestream.getState()) {
          resume();
        } else {
          start(config.publishUrl);
        }
      }
    }

    // Frames that arrive before the source has its pusher and has been started are dropped after
    // the init and context steps above.
    if (framePusher == null || !sourceStarted) {
      return;
    }

    // Each frame uses the init-time width and height and is stamped with the current wall-clock
    // time in milliseconds.
    framePusher.pushTextureFrame(textureId, 0, width, height, 0,
        System.currentTimeMillis(), null);
  }

  /**
   * Runs when the library reports state 2; a start or release requested before init is replayed
   * here, and targets 6 and 9 need no action.
   */
  private void applyTargetAfterInit() {
    switch (targetState) {
      case 2: {
        return;
      }
      case 4: {
        StreamLog.debug("start after inited");
        start(config.publishUrl);
        break;
      }
      case 9: {
        break;
      }
      case 13: {
        StreamLog.debug("release after inited");
        release();
        break;
      }
    }
  }

  /**
   * Runs on state 4; any target other than 4, 6, 9 or 13, such as 2, throws IllegalStateException.
   */
  private void applyTargetAfterStart() {
    switch (targetState) {
      case 4:
        return;
      case 6: {
        StreamLog.debug("pause after started");
        pause();
        break;
      }
      case 9: {
        StreamLog.debug("stop after started");
        stop();
        break;
      }
      case 13: {
        StreamLog.debug("release after started");
        release();
        break;
      }
      default: {
        throw new IllegalStateException("cannot change state from started to " + targetState);
      }
    }
  }

  /**
   * Runs on state 9 after onStopped; a target of 6 is left as is, and a start target restarts with
   * the stored URL.
   */
  private void applyTargetAfterStop() {
    switch (targetState) {
      case 9: {
        break;
      }
      case 4: {
        StreamLog.debug("start after stopped");
        start(config.publishUrl);
        break;
      }
      case 6: {
        break;
      }
      case 13: {
        StreamLog.debug("release after stopped");
        release();
        break;
      }
      default: {
        throw new IllegalStateException("cannot change state from stopped to " + targetState);
      }
    }
  }

  /**
   * Runs on state 6 after the shared context was dropped, so a resume target here only re-records
   * the target; the resume itself happens when the next frame supplies a context.
   */
  private void applyTargetAfterPause() {
    switch (targetState) {
      case 6: {
        break;
      }
      case 4: {
        StreamLog.debug("resume after paused");
        resume();
        break;
      }
      case 9: {
        StreamLog.debug("stop after paused");
        stop();
        break;
      }
      case 13: {
        StreamLog.debug("release after paused");
        release();
        break;
      }
      default: {
        throw new IllegalStateException("cannot change state from paused to " + targetState);
      }
    }
  }

  private Livestream.ILiveStateListener stateListener = new Livestream.ILiveStateListener() {
    @Override
    public void onStateChanged(int oldState, int state) {

      StreamLog.debug("onStateChanged: " + state);

      // State changes during a retry are not acted on, so targets recorded then are applied only
      // by a later callback or frame.
      if (reconnecting) {
        return;
      }

      switch (state) {
        case 2: {
          applyTargetAfterInit();
          break;
        }
        case 4: {
          // Only a change from state 3 to 4 counts as a new connection; reaching 4 from any other
          // state only applies the target.
          if (3 == oldState) {
            callback.onConnected();
          }
          applyTargetAfterStart();
          break;
        }
        case 6: {
          // The shared context is dropped on pause and stop, so the next frame must supply it
          // again before start or resume can run.
          sharedContext = null;
          applyTargetAfterPause();
          break;
        }
        case 9: {
          sharedContext = null;
          // onStopped is reported before any pending target is applied.
          callback.onStopped();
          applyTargetAfterStop();
          break;
        }
        default: {
          break;
        }
      }
    }

    @Override
    public void notifyFirstFrameAvailable() {

    }

    @Override
    public void onPushUpdate(float nodeFps, int totalSent, int qLen, float pktDelay,
                             int totalDropped, float sendSpeed) {
      StreamLog.debug("onPushUpdate: " + nodeFps);
      callback.onPushUpdate(nodeFps, totalSent, qLen, pktDelay, totalDropped, sendSpeed);
    }

    @Override
    public void onRetryStart(int retryCnt, int error) {
      StreamLog.debug("onRetryStart: " + retryCnt);
      callback.onRetryStart(retryCnt);
      reconnecting = true;
    }

    @Override
    public void onRetryEnd(int result) {
      StreamLog.debug("onRetryEnd: " + result);
      callback.onRetryEnd(result);
      reconnecting = false;
    }

    @Override
    public void onError(int error) {
      StreamLog.debug("onError: " + error);
      callback.onStreamError(error);
    }
  };

  private Livestream.IExternalVideoSource videoSource = new Livestream.IExternalVideoSource() {

    // pushFrame uses the pusher handed over here; until it arrives, frames are not forwarded.
    @Override
    public boolean onInitialize(Livestream.IExternalVideoFramePusher iExternalVideoFramePusher) {
      framePusher = iExternalVideoFramePusher;
      return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onStart() {
      // pushFrame forwards frames only while this flag is true.
      sourceStarted = true;
      return false;
    }

    @Override
    public void onStop() {
      sourceStarted = false;
    }

    @Override
    public int getBufferType() {
      return 0;
    }
  };

  /**
   * Carries library events up to LiveStreamController; outside a retry, onConnected fires only on
   * a change from state 3 to 4 and onStopped on every change to state 9.
   */
  interface StateCallback {

    void onConnected();

    void onStopped();

    void onStreamError(int error);

    void onPushUpdate(float nodeFps, int totalSent, int qLen, float pktDelay,
        int totalDropped, float sendSpeed);

    void onRetryStart(int retryCnt);

    void onRetryEnd(int result);
  }
}
