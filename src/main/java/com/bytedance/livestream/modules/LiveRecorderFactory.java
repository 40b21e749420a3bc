/*
 * Singleton factory that builds a new LiveRecorderInterfacesImpl on every getRecorderService call,
 * each wrapping whatever AudioRecordImpl.getInstance returns.
 */
package com.bytedance.livestream.modules;

import com.bytedance.livestream.modules.audio.AudioRecordImpl;
import com.bytedance.livestream.modules.audio.AudioRecordInterfaces;

public class LiveRecorderFactory {
    private static LiveRecorderFactory instance = new LiveRecorderFactory();

    private LiveRecorderFactory() {
    }

    public static LiveRecorderFactory getInstance() {
        return instance;
    }

    public LiveRecorderInterfaces getRecorderService() {
        AudioRecordInterfaces audioRecord = getAudioAudioRecordInterfaces();
        return new LiveRecorderInterfacesImpl(audioRecord);
    }

    protected AudioRecordInterfaces getAudioAudioRecordInterfaces() {
        return AudioRecordImpl.getInstance();
    }
}
