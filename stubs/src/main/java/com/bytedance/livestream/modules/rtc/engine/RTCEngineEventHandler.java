package com.bytedance.livestream.modules.rtc.engine;

/**
 * Stand-in for the live SDK's RTC engine event handler, the type that RTCController hands to an
 * Engine. The RTC SDK is not here, so no engine calls it back.
 */
public abstract class RTCEngineEventHandler {
}
