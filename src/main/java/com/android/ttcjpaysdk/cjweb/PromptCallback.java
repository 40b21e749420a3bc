/*
 * Hands a web page's prompt text and a result wrapper to a handler.
 */
package com.android.ttcjpaysdk.cjweb;

public interface PromptCallback {
    void onPrompt(String data, PromptResultWrapper promptResult);
}
