package com.bytedance.livestream.modules.rtc.engine;

/** Stand-in for the live SDK's RTC video compositing layout, the type Engine.setVideoCompositingLayout takes. */
public class CustomizedVideoCompositingLayout {
}
