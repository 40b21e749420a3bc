package com.bytedance.livestream.modules.rtc.engine;

/** Stand-in for the live SDK's RTC engine kinds that RTCEngineFactory switches on. */
public enum RTCEngineImplType {
    AGARO
}
