/*
 * Contract for a sink of 16-bit PCM buffers: size it, push buffers while capturing, flush what
 * remains, then release it.
 */
package com.bytedance.livestream.modules.audio;

public interface AudioProcessor {

    /**
     * 初始化缓冲区
     */
    void initAudioBufferSize(int samplingRate, int bufferSamples);

    /**
     * 填充Buffer
     */
    void pushAudioBufferToQueue(short[] audioBuffer, int size);

    /**
     * 推流结束时，编码剩余的数据
     */
    void flushAudioBufferToQueue();

    /**
     * 释放资源
     */
    void destroy();
}
