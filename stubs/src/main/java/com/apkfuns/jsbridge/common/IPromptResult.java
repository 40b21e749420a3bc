package com.apkfuns.jsbridge.common;

/** Part of the stand-in for the JsBridge library: the answer to the page's prompt(). */
public interface IPromptResult {
    void confirm(String result);
}
