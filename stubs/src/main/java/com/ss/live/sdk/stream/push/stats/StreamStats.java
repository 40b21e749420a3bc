package com.ss.live.sdk.stream.push.stats;

/**
 * Stand-in for the live SDK's figures of one stream (what it is, how it is connected, how it
 * flows), which StatsTracker logs.
 */
public class StreamStats {
    int mode;
    boolean hardEncode;
    boolean enabled;
    String url;
    int height;
    int width;
    float bitrate;
    int targetBitrate;
    int profileLevel;
    int frameRate;
    String status;
    long connectTime;
    String message;
    float packetDelay;
    int queueLength;
    int droppedFrames;

    public StreamStats setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public StreamStats setHardEncode(boolean hardEncode) {
        this.hardEncode = hardEncode;
        return this;
    }

    public StreamStats setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public StreamStats setUrl(String url) {
        this.url = url;
        return this;
    }

    public StreamStats setHeight(int height) {
        this.height = height;
        return this;
    }

    public StreamStats setWidth(int width) {
        this.width = width;
        return this;
    }

    public StreamStats setBitrate(float bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public StreamStats setTargetBitrate(int targetBitrate) {
        this.targetBitrate = targetBitrate;
        return this;
    }

    public StreamStats setProfileLevel(int profileLevel) {
        this.profileLevel = profileLevel;
        return this;
    }

    public StreamStats setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public StreamStats setStatus(String status) {
        this.status = status;
        return this;
    }

    public StreamStats setConnectTime(long connectTime) {
        this.connectTime = connectTime;
        return this;
    }

    public StreamStats setMessage(String message) {
        this.message = message;
        return this;
    }

    public StreamStats setPacketDelay(float packetDelay) {
        this.packetDelay = packetDelay;
        return this;
    }

    public StreamStats setQueueLength(int queueLength) {
        this.queueLength = queueLength;
        return this;
    }

    public StreamStats setDroppedFrames(int droppedFrames) {
        this.droppedFrames = droppedFrames;
        return this;
    }
}
