/*
 * Builder setters write straight into the one LiveParas the builder owns and return the builder
 * for chaining, and build wraps that builder without copying it. So every LiveConfig built from
 * the same builder shares one LiveParas, and a setter called after build changes the parameters of
 * each of them.
 */
package com.bytedance.livestream;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A broadcast's configuration. Its builder stays attached, so Livestream changes a running
 * configuration through getBuilder().
 */
public class LiveConfig {
    /**
     * A reference, not a snapshot: getBuilder().getParams() gives the values as they are now.
     */
    private final Builder builder;

    private LiveConfig(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public static class Builder {
        /**
         * Created with LiveParas's defaults, and fields that no setter touches keep them.
         */
        private final LiveParas params = new LiveParas();

        public LiveParas getParams() {
            return params;
        }

        public Builder size(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder frameRate(int fps) {
            params.framerate = fps;
            return this;
        }

        /**
         * The three bit rate setters store their value as given; nothing here checks min, target
         * and max against each other.
         */
        public Builder biteRate(int bitrate) {
            params.bitrate = bitrate;
            return this;
        }

        public Builder minBiteRate(int bitrate) {
            params.minBitrate = bitrate;
            return this;
        }

        public Builder maxBiteRate(int bitrate) {
            params.maxBitrate = bitrate;
            return this;
        }

        public Builder hardencode(boolean hardencode) {
            params.hardencode = hardencode;
            return this;
        }

        public Builder profileLevelId(int profileLevelId) {
            params.profileLevelId = profileLevelId;
            return this;
        }

        public Builder audioSampleRate(int sampleRate) {
            params.audiosamplerate = sampleRate;
            return this;
        }

        public Builder videoMode(boolean videoMode) {
            params.videoMode = videoMode;
            return this;
        }

        public Builder publishURL(String url) {
            params.publishUrl = url;
            return this;
        }

        /**
         * Sets only the interval, while the reports go to the listener set by volumeListener.
         */
        public Builder duration(long duration) {
            params.duration = duration;
            return this;
        }

        public Builder volumeListener(Livestream.IAudioVolumeListener listener) {
            params.volumeListener = listener;
            return this;
        }

        public Builder maxRetryTimes(int times) {
            params.maxRetryTimes = times;
            return this;
        }

        public Builder sharedContext(EGLContext context) {
            params.sharedContext = context;
            return this;
        }

        public Builder cameraMode(int mode) {
            params.cameraMode = mode;
            return this;
        }

        public LiveConfig build() {
            // Each call makes a new LiveConfig over this same builder.
            return new LiveConfig(this);
        }
    }
}
