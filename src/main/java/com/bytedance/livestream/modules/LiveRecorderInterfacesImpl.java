/*
 * Implements the recorder contract by passing each audio call to the one AudioRecordInterfaces
 * object given at construction. Only start adds logic: after audio has started, it checks the
 * hardware-encoding flag against two device lists.
 */
package com.bytedance.livestream.modules;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.audio.AudioRecordInterfaces;
import com.bytedance.livestream.modules.exception.AudioConfigurationException;
import com.bytedance.livestream.modules.exception.StartLiveException;
import com.bytedance.livestream.modules.video.encoder.MediaCodecSurfaceEncoder;

public class LiveRecorderInterfacesImpl implements LiveRecorderInterfaces {

    /**
     * Set once by the constructor; every method except getSampleRate uses it without a null check.
     */
    private AudioRecordInterfaces mAudioRecord;

    public LiveRecorderInterfacesImpl(AudioRecordInterfaces recordInterfaces) {
        mAudioRecord = recordInterfaces;
    }

    @Override
    public void initMetaData() throws AudioConfigurationException {
        mAudioRecord.initMetaData();
    }

    @Override
    public boolean initMediaRecorderProcessor() {
        return mAudioRecord.initAudioRecorderProcessor();
    }

    @Override
    public boolean start(int videoWidth, int videoHeight, int videoBitrate, int framerate, boolean useHardWareEncoding,
                         Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException {
        // Audio starts before the encoder checks, so a StartLiveException from it skips them.
        mAudioRecord.start(listener, duration);
        // Drop hardware encoding on unsupported devices, then force it where soft encoding is unsupported
        if (useHardWareEncoding) {
            if (MediaCodecSurfaceEncoder.IsInNotSupportedList()) {
                useHardWareEncoding = false;
            }
        }
        // When a device is on both lists, a true request becomes false and then true again, so the
        // soft-encode list wins; a false request on a device only on the hardware list stays
        // false.
        if (!useHardWareEncoding) {
            if (MediaCodecSurfaceEncoder.IsNotSupportSoftEncodeList()) {
                useHardWareEncoding = true;
            }
        }
        return useHardWareEncoding;
    }

    @Override
    public void stop() {
        mAudioRecord.stop();
    }

    @Override
    public void setAudioMute(boolean mute) {
        mAudioRecord.setAudioMute(mute);
    }

    @Override
    public void destoryMediaRecorderProcessor() {
        mAudioRecord.destoryAudioRecorderProcessor();
    }

    @Override
    public int getAudioBufferSize() {
        return mAudioRecord.getAudioBufferSize();
    }

    @Override
    public int getSampleRate() {
        // Falls back to the wrapper's SAMPLE_RATE_IN_HZ when no audio recorder was given.
        return mAudioRecord != null ? mAudioRecord.getSampleRate() : AbsLiveBroadcastWrapper.SAMPLE_RATE_IN_HZ;
    }
}
