/*
 * Forwards each call to native code, naming the native instance by the int handle that init
 * returns and that destroy resets to 0.
 */
package com.bytedance.livestream.modules.audio;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioProcessorImpl implements AudioProcessor {

    private int mHandle = 0;
    /**
     * Static, so every instance shares this one lock; the push method is its only user.
     */
    private static Lock mPutLock = new ReentrantLock();

    private native int init(int samplingRate, int bufferSamples);
    private native int pushAudioBufferToQueue(int handle, short[] audioBuffer, int size);
    private native void flushAudioBufferToQueue(int handle);
    private native void destroy(int handle);

    public AudioProcessorImpl() {
    }

    @Override
    public synchronized void initAudioBufferSize(int samplingRate, int bufferSamples) {
        this.mHandle = init(samplingRate, bufferSamples);
    }

    @Override
    public void pushAudioBufferToQueue(short[] audioBuffer, int size) {
        // tryLock does not wait: if another push holds the lock, this buffer is not pushed at all,
        // and any exception from the native push is swallowed.
        if (mPutLock.tryLock()) {
            try {
                pushAudioBufferToQueue(mHandle, audioBuffer, size);
            } catch (Exception e) {
                // do nothing
            } finally {
                mPutLock.unlock();
            }
        }
    }

    @Override
    public void flushAudioBufferToQueue() {
        flushAudioBufferToQueue(mHandle);
    }

    @Override
    public synchronized void destroy() {
        destroy(mHandle);

        mHandle = 0;
    }
}
