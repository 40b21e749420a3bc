package com.bytedance.livestream.modules.rtc.signaling;

/**
 * Stand-in for the live SDK's signalling kinds that SignalFactory switches on; the factory names
 * none of them, and no signalling SDK is here.
 */
public enum SignalImplType {
}
