package com.apkfuns.jsbridge;

/**
 * Part of the stand-in for the JsBridge library (see {@link JsBridge}): its setting, the name of
 * the object that the injected script gives the page (window.&lt;protocol&gt;).
 */
public class JsBridgeConfig {
    private static final JsBridgeConfig SETTING = new JsBridgeConfig();

    private String protocol = "JsBridge";

    public static JsBridgeConfig getSetting() {
        return SETTING;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }
}
