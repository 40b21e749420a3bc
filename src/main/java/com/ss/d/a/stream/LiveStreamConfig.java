/*
 * Holds push-stream settings read by LiveStreamController and StreamDriver through package access.
 * The builder exposes setters for only some fields. build replaces each zero numeric field with a
 * default and a null or empty URL with an empty string, then the package-private constructor
 * copies every builder field. StreamDriver turns the bitrates, size, frame rate and other values
 * into the library's LiveConfig on the first pushed frame, and writes a new publishUrl into this
 * object when start receives one.
 */
package com.ss.d.a.stream;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.livestream.Livestream;
import com.ss.live.sdk.stream.push.monitor.MonitorListener;
import com.ss.live.sdk.stream.push.stats.StatsFilter;

public class LiveStreamConfig {

  Context context;

  int mode;

  /**
   * Not final: StreamDriver.start replaces it with any non-empty URL passed in, so later restarts
   * reuse that URL.
   */
  String publishUrl;

  /**
   * In thousands: StreamDriver multiplies each bitrate by 1000, so the default 500 becomes 500000
   * in LiveConfig.
   */
  int videoBitrate;
  int minVideoBitrate;
  int maxVideoBitrate;
  int frameRate;
  int height;
  int width;

  boolean hardEncode;

  int maxRetryTimes;

  int profileLevel;

  int audioSampleRate;

  /**
   * Used by LiveStreamController as the delay in milliseconds before a paused stream is stopped
   * and released; StreamDriver does not pass it to LiveConfig.
   */
  long connectTimeout;

  StatsFilter filter;

  MonitorListener stateListener;

  int duration = 0;

  /**
   * Passed to LiveConfig.duration together with volumeListener; the builder starts it at 100, and
   * build keeps an explicit zero as zero.
   */
  long volumeInterval;

  Livestream.IAudioVolumeListener volumeListener;

  LiveStreamConfig(LiveStreamConfigBuilder builder) {
    this.context = builder.context;

    this.publishUrl = builder.publishUrl;

    this.mode = builder.mode;
    this.videoBitrate = builder.videoBitrate;
    this.minVideoBitrate = builder.minVideoBitrate;
    this.maxVideoBitrate = builder.maxVideoBitrate;
    this.frameRate = builder.frameRate;
    this.height = builder.height;
    this.width = builder.width;

    this.hardEncode = builder.hardEncode;

    this.profileLevel = builder.profileLevel;

    this.maxRetryTimes = builder.maxRetryTimes;

    this.connectTimeout = builder.connectTimeout;

    this.audioSampleRate = builder.audioSampleRate;

    this.filter = builder.filter;

    this.stateListener = builder.stateListener;

    this.duration = builder.duration;

    this.volumeInterval = builder.volumeInterval;

    this.volumeListener = builder.volumeListener;
  }

  public static class LiveStreamConfigBuilder {

    Context context;

    int mode;

    String publishUrl;

    int videoBitrate;
    int minVideoBitrate;
    int maxVideoBitrate;
    int frameRate;
    int height;
    int width;

    int maxRetryTimes;

    boolean hardEncode;

    long connectTimeout;

    int profileLevel;

    int audioSampleRate;

    StatsFilter filter;

    MonitorListener stateListener;

    int duration = 0;

    long volumeInterval = 100;

    Livestream.IAudioVolumeListener volumeListener;

    public LiveStreamConfigBuilder(Context context) {
      this.context = context;
    }

    public LiveStreamConfigBuilder setPublishUrl(String publishUrl) {
      this.publishUrl = publishUrl;
      return this;
    }

    public LiveStreamConfigBuilder setFrameRate(int frameRate) {
      this.frameRate = frameRate;
      return this;
    }

    public LiveStreamConfigBuilder setHeight(int height) {
      this.height = height;
      return this;
    }

    public LiveStreamConfigBuilder setWidth(int width) {
      this.width = width;
      return this;
    }

    public LiveStreamConfigBuilder setFilter(StatsFilter filter) {
      this.filter = filter;
      return this;
    }

    public LiveStreamConfigBuilder setDuration(int duration) {
      this.duration = duration;
      return this;
    }

    public LiveStreamConfigBuilder setVolumeListener(Livestream.IAudioVolumeListener listener) {
      this.volumeListener = listener;
      return this;
    }

    public LiveStreamConfigBuilder setVolumeInterval(long interval) {
      this.volumeInterval = interval;
      return this;
    }

    public LiveStreamConfig build() {
      // Zero means unset for every numeric field here; a negative value is kept as given.
      videoBitrate = videoBitrate == 0 ? 500 : videoBitrate;
      minVideoBitrate = minVideoBitrate == 0 ? 200 : minVideoBitrate;
      maxVideoBitrate = maxVideoBitrate == 0 ? 800 : maxVideoBitrate;

      height = height == 0 ? 360 : height;
      width = width == 0 ? 640 : width;

      frameRate = frameRate == 0 ? 15 : frameRate;

      maxRetryTimes = maxRetryTimes == 0 ? 9 : maxRetryTimes;
      // The default of 60000 gives a paused stream one minute before the controller's timeout task
      // ends it.
      connectTimeout = connectTimeout == 0L ? 60000L : connectTimeout;

      audioSampleRate = audioSampleRate == 0 ? 44100 : audioSampleRate;

      // Both null and empty become the empty string, so publishUrl is never null after build.
      publishUrl = TextUtils.isEmpty(publishUrl) ? "" : publishUrl;

      // Zero becomes 1 and larger values are capped at 3: 2 stays 2 and 7 becomes 3, while a
      // negative value is left unchanged by Math.min.
      profileLevel = profileLevel == 0 ? 1 : Math.min(profileLevel, 3);

      return new LiveStreamConfig(this);
    }
  }
}
