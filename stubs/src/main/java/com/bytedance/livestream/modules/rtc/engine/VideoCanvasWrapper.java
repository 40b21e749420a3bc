package com.bytedance.livestream.modules.rtc.engine;

/** Stand-in for the live SDK's RTC video canvas, the type Engine.setupLocalVideo/setupRemoteVideo take. */
public class VideoCanvasWrapper {
}
