/*
 * Wraps a single platform WebView in a FrameLayout, turns on JavaScript and DOM storage, and
 * passes each page prompt() call to a registered PromptCallback, which gives page scripts a
 * channel to native code. loadUrl resets the per-page flags and records the URL for ordinary
 * navigations, then sends any stored headers. setVisualChange pushes a visibility code into the
 * page through a javascript: URL. destroyWebView detaches and tears down the inner view, after
 * which the platform WebView must not be used again.
 */
package com.android.ttcjpaysdk.cjweb.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.ttcjpaysdk.cjweb.PromptResultWrapper;
import com.android.ttcjpaysdk.cjweb.PromptCallback;
import com.apkfuns.jsbridge.common.IWebView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJWebView extends FrameLayout implements IWebView {

    private WebView webView;
    private boolean pageLoaded = false;
    private boolean injected = false;
    private boolean redirected = false;
    private String currentUrl;
    private Map<String, String> headerParams;
    private PromptCallback promptHandler;

    public TTCJWebView(@NonNull Context context) {
        super(context);
        initWebView(context);
    }

    public TTCJWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    private void initWebView(@NonNull Context ctx) {
        webView = new WebView(ctx);

        // getSettings reads from the inner webView, so it must be assigned before these calls.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // 添加项目UA
        webView.getSettings().setUserAgentString("CaijingStock/1.0.0");
        this.addView(webView);

        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true stops the platform from showing its own prompt dialog, and the
            // wrapped result is left for promptHandler to complete.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defValue,
                                      JsPromptResult result) {
                if (promptHandler != null) {
                    promptHandler.onPrompt(message, new PromptResultWrapper(result));
                }
                return true;
            }
        });
    }

    /**
     * 设置自定义Header参数
     */
    public void setHeaderParams(Map<String, String> params) {
        // A null map is ignored and any earlier headers stay in place, so this method cannot clear
        // them.
        if (params != null) {
            headerParams = params;
        }
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }


    @Override
    public void loadUrl(String url) {
        // javascript: URLs run script in the current page, so they keep the page flags and
        // currentUrl; an empty or null url also skips the reset but is still passed on.
        if (!TextUtils.isEmpty(url) && !url.startsWith("javascript")) {
            injected = false;
            redirected = false;
            pageLoaded = false;
            currentUrl = url;
        }
        // The stored headers go with every load, including javascript: URLs.
        if (headerParams != null) {
            webView.loadUrl(url, headerParams);
        } else {
            webView.loadUrl(url);
        }
    }

    public void setPromptResult(PromptCallback handler) {
        this.promptHandler = handler;
    }

    /**
     * Marks the current page as loaded; the next non-javascript loadUrl sets it back to false.
     */
    public void setPageLoaded() {
        this.pageLoaded = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void scrollToTop() {
        // Animates the view's scrollY from its current offset down to 0, so a page scrolled to 800
        // px moves 800 to 0 over 200 ms.
        int max = webView.getScrollY();
        ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", new int[]{max, 0});
        animator.setDuration(200).start();
    }

    public void destroyWebView() {
        if (webView != null) {
            // The view is taken out of its parent before teardown so it is no longer part of the
            // layout when destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            // JavaScript is switched off before history and content are cleared, so no more page
            // script runs during teardown.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
    }

    public void setVisualChange(int visible) {
        // 通知页面 visualChange 状态码
        JSONObject jsonObject = null;
        String url = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", visible);

            // For visible = 1 this builds javascript:window.visualChange({"code":1}), which needs
            // the page to define window.visualChange.
            url = "javascript:window.visualChange(" + jsonObject + ")";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // url is still null only if building the JSON threw, and then nothing is sent.
        if (!TextUtils.isEmpty(url)) {
            // This calls the inner view directly, so the header map is not attached to this call.
            webView.loadUrl(url);
        }
    }
}
