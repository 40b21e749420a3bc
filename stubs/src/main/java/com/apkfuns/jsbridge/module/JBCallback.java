package com.apkfuns.jsbridge.module;

/** Part of the stand-in for the JsBridge library: a function that the page passed, called back with the arguments. */
public interface JBCallback {
    void apply(Object... args);
}
