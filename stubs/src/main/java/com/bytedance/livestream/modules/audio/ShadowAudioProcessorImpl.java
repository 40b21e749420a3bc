package com.bytedance.livestream.modules.audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the live SDK's native AAC queue (liblivestream), a Robolectric shadow of the
 * {@code native} methods of {@link AudioProcessorImpl}, listed in robolectric.properties: a queue is
 * a handle; nothing is encoded, so the samples are taken and dropped.
 */
@Implements(className = "com.bytedance.livestream.modules.audio.AudioProcessorImpl", isInAndroidSdk = false)
public class ShadowAudioProcessorImpl {
    private static int audioQueues;

    @Implementation
    protected int init(int samplingRate, int bufferSamples) {
        synchronized (ShadowAudioProcessorImpl.class) {
            return ++audioQueues;
        }
    }

    @Implementation
    protected int pushAudioBufferToQueue(int handle, short[] audioBuffer, int size) {
        return size;
    }

    @Implementation
    protected void flushAudioBufferToQueue(int handle) {
    }

    @Implementation
    protected void destroy(int handle) {
    }
}
