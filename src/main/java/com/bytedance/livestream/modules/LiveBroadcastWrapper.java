/*
 * Concrete wrapper. Its producer starts the recorder and then the display encoder, and its
 * consumer starts the native streaming side under a class-wide lock, so only one consumer start
 * runs at a time across all instances. Stopping calls the native stop method, and statistics and
 * publish errors handed to its public callback methods are passed on to the LiveStateCallback.
 */
package com.bytedance.livestream.modules;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.exception.StartLiveException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveBroadcastWrapper extends AbsLiveBroadcastWrapper {
    /**
     * Static, so shared by every instance of the wrapper.
     */
    private static Lock mInitLock = new ReentrantLock();

    public LiveBroadcastWrapper(LiveStateCallback callback) {
        super(callback);
    }

    @Override
    protected boolean startProducer(int videoWidth, int videoHeight, int framerate, int videoBitrate, boolean useHardWareEncoding, int profileLevelId, Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException {
        // Audio is started inside start before the display controller begins encoding; without a
        // recorder nothing starts and needAudio is false.
        if (null != mRecorderInterface) {
            boolean useMediaCodec=mRecorderInterface.start(videoWidth, videoHeight, videoBitrate, framerate, useHardWareEncoding, listener, duration);
            mDisplayController.startEncoding(videoWidth, videoHeight, videoBitrate, framerate, useMediaCodec, profileLevelId);
            // The recorder's audio is running now, so the consumer takes it whichever encoder was
            // chosen.
            return true;
        } else
            return false;
    }

    public native int startNativeConsumer(String publishUrl, int videoWidth, int videoHeight, int framerate, int videoBitrate,
                                          int audioSampleRate, int audioChannels, int audioBitRate, boolean needAudio, boolean videoMode, int profileLevelId);

    @Override
    protected int startConsumer(String publishUrl, int videoWidth, int videoHeight, int framerate, int audioSampleRate,
                                int videoBitrate, boolean needAudio, boolean videoMode, int profileLevelId) {
        // tryLock does not wait: if another start holds the lock, this returns ERROR_GET_LOCKED
        // (-101) at once, and the caller reports that as onInitFailed.
        if (mInitLock.tryLock()) {
            try {
                // Channel count and audio bit rate come from the base-class constants, 2 and
                // 64000; the native argument order puts videoBitrate before audioSampleRate,
                // unlike this method's parameters.
                return startNativeConsumer(publishUrl, videoWidth, videoHeight, framerate, videoBitrate, audioSampleRate,
                        LiveBroadcastWrapper.audioChannels, LiveBroadcastWrapper.audioBitRate, needAudio, videoMode, profileLevelId);
            } catch (Exception e) {
                e.printStackTrace();
                return ERROR_STARTING_CONSUMER;
            } finally {
                mInitLock.unlock();
            }
        }
        return ERROR_GET_LOCKED;
    }

    @Override
    public void destroyLiveResource() {
        super.destroyLiveResource();
    }

    @Override
    public void stopLiveWrapper() {
        nativeStopLive();
    }

    /**
     * Reorders the statistics into onStatUpdate's parameter order; does nothing when no callback
     * is set.
     */
    public void statisticsCallbackFromNative(int originWidth, int originHeight, float rtt, float videoFrameSendRate,
                                             float videoDroppedFrameRate, float kbitsSentInLastSecond,
                                             int kbitsTotalSent, int totalVideoFrameDropped, int rttInMs) {
        if (mLiveStateCallback != null)
            mLiveStateCallback.onStatUpdate(kbitsSentInLastSecond, kbitsTotalSent, totalVideoFrameDropped,
                    videoFrameSendRate, rttInMs, rtt);
    }

    /**
     * The error code reaches onPushError unchanged.
     */
    public void publishTimeOutFromNative(int errorCode) {
        if (mLiveStateCallback != null)
            mLiveStateCallback.onPushError(errorCode);
    }

    public native void nativeStopLive();
}
