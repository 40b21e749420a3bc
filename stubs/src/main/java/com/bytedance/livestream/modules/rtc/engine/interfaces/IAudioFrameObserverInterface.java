package com.bytedance.livestream.modules.rtc.engine.interfaces;

/** Stand-in for the live SDK's RTC audio frame observer, the type Engine.registerAudioFrameObserver takes. */
public interface IAudioFrameObserverInterface {
}
