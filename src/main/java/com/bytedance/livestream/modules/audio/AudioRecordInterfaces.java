/*
 * Capture contract: configure the recorder, set up the processor, start with a volume listener and
 * callback interval, stop, then destroy the processor; getSampleRate reports the rate actually in
 * use.
 */
package com.bytedance.livestream.modules.audio;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.exception.AudioConfigurationException;
import com.bytedance.livestream.modules.exception.StartLiveException;

public interface AudioRecordInterfaces {

    void initMetaData() throws AudioConfigurationException;

    void setAudioMute(boolean bMute);

    boolean initAudioRecorderProcessor();

    void destoryAudioRecorderProcessor();

    void start(Livestream.IAudioVolumeListener listener, long duration) throws StartLiveException;

    void stop();

    /**
     * 已经经过处理的AudioBuffer大小
     */
    int getAudioBufferSize();

    /**
     * 获取采样率
     */
    int getSampleRate();
}
