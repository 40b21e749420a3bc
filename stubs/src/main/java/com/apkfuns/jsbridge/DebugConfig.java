package com.apkfuns.jsbridge;

/**
 * Part of the stand-in for the JsBridge library (com.apkfuns.jsbridge, not served by a registry;
 * its JsBridgeLog and JsFunction are in the first commit): whether the library logs, which it does
 * when the vendor logger is in debug.
 */
public class DebugConfig {
    private static final DebugConfig INSTANCE = new DebugConfig();

    public static DebugConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return com.bytedance.common.utility.h.a();
    }
}
