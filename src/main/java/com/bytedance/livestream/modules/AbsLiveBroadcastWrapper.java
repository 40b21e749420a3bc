/*
 * Drives a live broadcast. initLiveResource stores the display controller and gets a recorder from
 * LiveRecorderFactory. startVideoLive prepares that recorder on the calling thread, then starts
 * the subclass's producer and consumer on a new thread and reports the outcome through
 * LiveStateCallback. stopLive releases the recorder and display and then calls the subclass hook
 * stopLiveWrapper. mRecorderInterface and mDisplayController are shared between the caller's
 * thread and the start thread, and startVideoLive uses the recorder without a null check, so
 * initLiveResource must run first.
 */
package com.bytedance.livestream.modules;

import com.bytedance.livestream.LiveConfig;
import com.bytedance.livestream.LiveParas;
import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.constants.CameraMode;
import com.bytedance.livestream.modules.exception.AudioConfigurationException;
import com.bytedance.livestream.modules.exception.InitRecorderFailException;
import com.bytedance.livestream.modules.exception.LiveWrapperException;
import com.bytedance.livestream.modules.exception.StartLiveException;
import com.bytedance.livestream.modules.video.display.AbsDisplayController;

public abstract class AbsLiveBroadcastWrapper {
    public static final String TAG = "AbsLiveBroadcastWrapper";

    /**
     * Fallback value used by getRecordSampleRate and getAudioBufferSize when no recorder exists;
     * unlike the audio constants below it is not final, so any code can change it.
     */
    public static int SAMPLE_RATE_IN_HZ = 44100;

    /**
     * Negative status codes a consumer may return; values below -100, such as these four, make the
     * start thread report onInitFailed rather than onConnFailed.
     */
    public static final int ERROR_GET_LOCKED = -101;

    public static final int ERROR_STARTING_CONSUMER = -102;

    public static final int ERROR_STARTING_CONSUMER_THREAD = -103;

    public static final int ERROR_STARTING_DUPPLICATED = -104;

    /**
     * Runs on the start thread before startConsumer, and its result becomes the consumer's
     * needAudio; a StartLiveException makes the thread release resources and call onStartError.
     */
    protected abstract boolean startProducer(int videoWidth, int videoHeight, int framerate, int videoBitrate, boolean useHardWareEncoding, int profileLevelId, Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException;

    /**
     * A negative result is a failure: below -100 counts as an init failure, -100 to -1 as a
     * connection failure, and zero or above as success.
     */
    protected abstract int startConsumer(String publishUrl, int videoWidth, int videoHeight, int framerate, int audioSampleRate, int videoBitrate, boolean needAudio, boolean videoMode, int profileLevelId);

    protected LiveRecorderInterfaces mRecorderInterface = null;

    protected LiveStateCallback mLiveStateCallback = null;

    protected AbsDisplayController mDisplayController;

    public static final int audioSampleRate = 44100;

    public static final int audioChannels = 2;

    public static final int audioBitRate = 64 * 1000;

    public static final int audioBitsDepth = 16;

    public AbsLiveBroadcastWrapper() {}

    /**
     * The callback may be null; every use of it in this class checks for null first.
     */
    public AbsLiveBroadcastWrapper(LiveStateCallback callback) {
        mLiveStateCallback = callback;
    }

    /**
     * Must be called before startVideoLive; each call gets a fresh recorder from the factory and
     * replaces any earlier one.
     */
    public void initLiveResource(AbsDisplayController displayController) throws LiveWrapperException {
        this.mDisplayController = displayController;
        mRecorderInterface = LiveRecorderFactory.getInstance().getRecorderService();
    }

    /**
     * In landscape mode width and height are swapped, so a 720x1280 configuration goes on as a
     * 1280x720 video; otherwise both pass through unchanged.
     */
    public void startVideoLive(LiveConfig config) {
        LiveParas paras = config.getBuilder().getParams();
        boolean isLandScapeMode = CameraMode.isLandscapeMode(paras.cameraMode);

        int videoWidth = isLandScapeMode ? paras.getHeight() : paras.getWidth();
        int videoHeight = isLandScapeMode ? paras.getWidth() : paras.getHeight();

        startVideoLive(paras.getPublishUrl(), videoWidth, videoHeight, paras.getFramerate(),
                paras.getAudiosamplerate(), paras.getBitrate(), paras.isHardencode(), paras.isVideoMode(), paras.getProfileLevelId(),
                paras.getmVolumeListener(), paras.getDuration());
    }

    /**
     * Sets up the recorder on the calling thread, so audio failures are reported before any thread
     * starts. It then hands producer and consumer start-up to a new thread and returns without
     * waiting for the connection.
     */
    private void startVideoLive(final String publishUrl, final int videoWidth, final int videoHeight, final int framerate,
                                final int audioSampleRate, final int videoBitrate, final boolean useHardWareEncoding, final boolean videoMode,
                                final int profileLevelId, final  Livestream.IAudioVolumeListener listener, final long duration) {

        try {
            // An AudioConfigurationException here reports onInitAudioFailed(-100); a false result
            // from initMediaRecorderProcessor becomes InitRecorderFailException and reports -200.
            // In either case nothing is started.
            mRecorderInterface.initMetaData();
            if (!mRecorderInterface.initMediaRecorderProcessor())
                throw new InitRecorderFailException();
        } catch (AudioConfigurationException e) {
            e.printStackTrace();
            if (mLiveStateCallback != null) {
                mLiveStateCallback.onInitAudioFailed(-100);
            }
            return;
        } catch (InitRecorderFailException e) {
            if (mLiveStateCallback != null) {
                mLiveStateCallback.onInitAudioFailed(-200);
            }
            e.printStackTrace();
            return;
        }

        // The producer runs first because its result is the consumer's needAudio argument.
        new Thread(){
            @Override
            public void run() {
                try {
                    boolean needAudio = startProducer(videoWidth, videoHeight, framerate, videoBitrate, useHardWareEncoding, profileLevelId, listener, duration);
                    int ret = startConsumer(publishUrl, videoWidth, videoHeight, framerate, audioSampleRate, videoBitrate, needAudio, videoMode, profileLevelId);
                    // For example, ERROR_GET_LOCKED (-101) leads to onInitFailed, while -1 leads
                    // to onConnFailed; stopLive runs first in both cases, even when no callback is
                    // set.
                    if (ret < 0) {
                        stopLive();
                        if (mLiveStateCallback == null) {
                            return;
                        }

                        if (ret < -100) {
                            mLiveStateCallback.onInitFailed();
                        } else {
                            mLiveStateCallback.onConnFailed();
                        }
                    } else {
                        if (mLiveStateCallback != null) {
                            mLiveStateCallback.onConnSuccess();
                        }
                    }
                } catch (StartLiveException e) {
                    // Only the recorder and display are released here; stopLiveWrapper is not
                    // called, unlike on the failed-consumer path.
                    destroyLiveResource();
                    if (mLiveStateCallback != null) {
                        mLiveStateCallback.onStartError(e);
                    }
                }
            }
        }.start();
    }

    public void stopLive() {
        destroyLiveResource();
        stopLiveWrapper();
    }

    /**
     * Synchronised on the wrapper, so a stop from the start thread and one from a caller cannot
     * interleave. The order is recorder stop, display stop, then processor destruction; it does
     * nothing if initLiveResource never ran.
     */
    public void destroyLiveResource() {
        synchronized (this) {
            if (mRecorderInterface!=null) {
                mRecorderInterface.stop();
                if (mDisplayController!=null)
                    mDisplayController.stop();
                mRecorderInterface.destoryMediaRecorderProcessor();
            }
        }
    }

    /**
     * Ignored until initLiveResource has supplied a recorder.
     */
    public void setAudioMute(boolean mute) {
        if (mRecorderInterface != null)
            mRecorderInterface.setAudioMute(mute);
    }

    /**
     * Without a recorder this returns the SAMPLE_RATE_IN_HZ value, 44100 by default.
     */
    public int getAudioBufferSize() {
        if (mRecorderInterface != null) {
            return mRecorderInterface.getAudioBufferSize();
        } else {
            return SAMPLE_RATE_IN_HZ;
        }
    }

    /**
     * Hook run last by stopLive; does nothing here.
     */
    public void stopLiveWrapper() {
    }

    public void setLiveStateCallback(LiveStateCallback callback) {
        mLiveStateCallback = callback;
    }

    /**
     * onInitAudioFailed is called on the thread that called startVideoLive, while onConnSuccess,
     * onConnFailed, onInitFailed and onStartError come from the start thread.
     */
    public interface LiveStateCallback {

        void onInitFailed();

        void onInitAudioFailed(int error);

        void onConnFailed();

        void onConnSuccess();

        void onPushError(int errorCode);

        void onStatUpdate(float kbitsSentInSecond,
                          int kbitsTotalSent, int totalFrameDropped,
                          float frameSendRate, int rttInMs, float droppedFrameRatio);

        void onStartError(StartLiveException e);
    }

    /**
     * Falls back to SAMPLE_RATE_IN_HZ when initLiveResource has not run.
     */
    public int getRecordSampleRate() {
        return mRecorderInterface != null ? mRecorderInterface.getSampleRate() : SAMPLE_RATE_IN_HZ;
    }
}
