/*
 * Recorder contract the broadcast wrapper drives: initMetaData and initMediaRecorderProcessor
 * before start, then stop and destoryMediaRecorderProcessor on teardown, with mute, buffer size
 * and sample rate queries in between.
 */
package com.bytedance.livestream.modules;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.exception.AudioConfigurationException;
import com.bytedance.livestream.modules.exception.StartLiveException;

public interface LiveRecorderInterfaces {
    void initMetaData() throws AudioConfigurationException;

    /**
     * Returns the hardware-encoding choice after device checks; the wrapper passes it to the encoder
     * as useMediaCodec.
     */
    boolean start(int videoWidth, int videoHeight, int videoBitrate, int framerate, boolean useHardWareEncoding,
                  Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException;

    void setAudioMute(boolean mute);

    int getAudioBufferSize();

    void stop();

    int getSampleRate();

    /**
     * A false result makes the wrapper abort the start and report error -200.
     */
    boolean initMediaRecorderProcessor();

    void destoryMediaRecorderProcessor();
}
