/*
 * Adapts the WebView's JsPromptResult to the bridge library's IPromptResult, so bridge code can
 * answer a prompt without WebView types.
 */
package com.android.ttcjpaysdk.cjweb;

import android.webkit.JsPromptResult;

import com.apkfuns.jsbridge.common.IPromptResult;

public class PromptResultWrapper implements IPromptResult {

    private JsPromptResult promptResult;

    public PromptResultWrapper(JsPromptResult promptResult) {
        this.promptResult = promptResult;
    }

    @Override
    public void confirm(String data) {
        promptResult.confirm(data);
    }
}
