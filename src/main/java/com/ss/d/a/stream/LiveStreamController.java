/*
 * Runs one push stream on top of StreamDriver and turns its callbacks into statistics, monitor
 * reports and LiveStreamListener events. startPublish fills StreamStats with the configured values
 * and starts the StatsTracker before asking the driver to start. Driver callbacks then update the
 * stats and status text, call the tracker's update, and notify the listener. pause arms a
 * main-thread timeout of connectTimeout that, unless resume cancels it first, reports status 2 and
 * releases the stream. Failures and stops go through notifyListener, which also stops the tracker
 * and clears every pending handler task.
 */
package com.ss.d.a.stream;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.livestream.Livestream;
import com.ss.live.sdk.stream.push.monitor.MonitorReporter;
import com.ss.live.sdk.stream.push.stats.StatsProvider;
import com.ss.live.sdk.stream.push.stats.StatsTracker;
import com.ss.live.sdk.stream.push.stats.StreamStats;

import javax.microedition.khronos.egl.EGLContext;

public class LiveStreamController implements StatsProvider, StreamDriver.StateCallback {

  private LiveStreamConfig config;

  private StreamDriver driver;

  private MonitorReporter reporter;

  private StreamStats statsRecorder;

  private StatsTracker stateTracker;

  /**
   * True from onConnected until onStopped or onStreamError; pause and resume do nothing while it
   * is false.
   */
  private boolean connected;

  private LiveStreamListener listener;

  /**
   * Bound to the main looper, so timeoutTask runs on the main thread.
   */
  private Handler handler;

  /**
   * Set only by timeoutTask so that the following onStopped reports status 2; onStopped resets it.
   */
  private boolean timedOut;

  public LiveStreamController(LiveStreamConfig config) {
    this.handler = new Handler(Looper.getMainLooper());

    this.config = config;

    this.reporter = new MonitorReporter(config.stateListener);
    this.stateTracker = new StatsTracker(this, config.filter);
    this.statsRecorder =
        new StreamStats().setMode(config.mode).setHardEncode(config.hardEncode).setEnabled(true);

    this.driver = new StreamDriver(config, this);
  }

  public void startPublish(String publishUrl) {
    // Stats use the passed URL when it is non-empty and the configured one otherwise, matching the
    // URL that StreamDriver.start will publish to.
    statsRecorder
        .setUrl(TextUtils.isEmpty(publishUrl) ? config.publishUrl : publishUrl)
        .setHeight(config.height)
        .setWidth(config.width)
        .setBitrate((float) config.videoBitrate)
        .setTargetBitrate(config.videoBitrate)
        .setProfileLevel(config.profileLevel)
        .setFrameRate(config.frameRate);

    stateTracker.start();

    driver.start(publishUrl);
  }

  public void stop() {
    driver.stop();
  }

  public void resume() {
    if (!connected) {
      return;
    }

    handler.removeCallbacks(timeoutTask);

    driver.resume();
  }

  public void pause() {
    if (!connected) {
      return;
    }

    // The timeout is armed before the driver is asked to pause, and resume removes it before
    // resuming.
    handler.postDelayed(timeoutTask, config.connectTimeout);

    driver.pause();
  }

  public void release() {
    // Cleared first, so callbacks that arrive during or after the driver's release do not reach
    // the old listener.
    listener = null;

    driver.release();
    stateTracker.stop();
  }

  public void pushFrame(EGLContext context, int textureId) {
    driver.pushFrame(context, textureId);
  }

  public void setListener(LiveStreamListener listener) {
    this.listener = listener;
  }

  public Livestream getLivestream() {
    return driver.livestream;
  }

  @Override
  public StreamStats getStats() {
    return this.statsRecorder;
  }

  private void notifyListener(int status) {

    stateTracker.stop();

    // Removing all callbacks also cancels a pending timeoutTask, so a stream that has already
    // failed or stopped is not timed out later.
    handler.removeCallbacksAndMessages(null);

    if (listener != null) {
      listener.onFailed(status);
    }
  }

  @Override
  public void onStopped() {

    connected = false;

    // 2 when the pause timeout ended the stream, 0 otherwise
    int status;
    if (timedOut) {
      status = 2;
      timedOut = false;
    } else {
      status = 0;
    }

    notifyListener(status);
  }

  @Override
  public void onConnected() {
    connected = true;

    statsRecorder
        .setStatus("连接成功")
        .setConnectTime(System.currentTimeMillis())
        .setMessage("");

    stateTracker.update();

    if (listener != null) {
      listener.onPublished();
    }

    reporter.reportSuccess(MonitorReporter.Source.LIVE_SDK,
        config.mode == 1);
  }

  @Override
  public void onStreamError(int errorCode) {

    connected = false;

    statsRecorder
        .setPacketDelay(0.0F)
        .setStatus("连接失败")
        .setMessage("onConnectRTMPServerFailed");

    stateTracker.update();

    int status;
    // Error -600 maps to status 1 and any other code to 3, so onFailed sees 0 for a plain stop, 1,
    // 2 for a pause timeout, or 3.
    if (errorCode == -600) {
      status = 1;
    } else {
      status = 3;
    }

    reporter.reportFailure(MonitorReporter.Source.LIVE_SDK,
        errorCode, null, config.mode == 1);

    notifyListener(status);
  }

  @Override
  public void onPushUpdate(float nodeFps, int totalSent, int qLen, float pktDelay,
      int totalDropped, float sendSpeed) {
    statsRecorder
        .setBitrate(nodeFps)
        .setFrameRate(totalSent)
        .setQueueLength(qLen)
        .setPacketDelay(pktDelay)
        .setDroppedFrames(totalDropped);
  }

  @Override
  public void onRetryStart(int retryCnt) {
    statsRecorder
        .setPacketDelay(0.0F)
        .setStatus("正在重试")
        .setMessage("onRetryConnectRTMPServer: " + retryCnt);

    stateTracker.update();

    if (listener != null) {
      listener.onRetrying();
    }
  }

  @Override
  public void onRetryEnd(int result) {
    // Only a result of 0 counts as a successful reconnect; any other result leaves the stats and
    // listener untouched.
    if (result != 0) {
      return;
    }

    statsRecorder
        .setStatus("连接成功")
        .setMessage("");

    stateTracker.update();

    if (listener != null) {
      listener.onRetrySucceeded();
    }
  }

  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      // Order matters: onStopped must see timedOut to report status 2 before release clears the
      // listener.
      timedOut = true;
      onStopped();
      release();
    }
  };
}
