/*
 * Hosts a WebView that loads an exercise page, connects it to a JavaScript bridge, and tells the
 * page to show itself with an "app.show" event. Each load clears the preloaded and showRequested
 * flags. The chrome client sets preloaded when progress reaches 100, and app.show is sent by
 * whichever comes second: that callback or showWhenReady. When replay is set, it is sent on load
 * without waiting. Page errors, load completion and bridge events go to the single
 * ExerciseListener; bridge events reach it only if it is an ExerciseJsListener. After release the
 * WebView is gone, and later loads and history clearing do nothing.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.m;
import com.bytedance.retrofit2.a.b_2;
import com.edu.android.aikid.browser.web.BaseWebChromeClient;
import com.edu.android.aikid.browser.web.BaseWebViewClient;
import com.edu.android.aikid.browser.web.BrowserJsEventHandler;
import com.edu.android.aikid.browser.web.JsBridgeCallback;
import com.edu.android.aikid.browser.web.ToastMethod;
import com.edu.android.aikid.browser.headers.RequestHeaders;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.jsbridge.JsEventHandler;
import com.edu.android.common.jsbridge.JsWhitelists;
import com.edu.android.common.offline.OfflineConfig;
import com.edu.android.common.offline.OfflineResourceChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExerciseView extends RelativeLayout implements com.bytedance.common.utility.b.c.a_2 {
    private JsBridge jsBridge;
    private WebView webView;
    protected ProgressBar progressBar;
    protected Runnable hideProgressTask;
    protected Handler handler;
    protected BaseWebViewClient webViewClient;
    protected BaseWebChromeClient chromeClient;
    protected String url;
    private JSONObject extraParams;
    // 是否加载完
    private volatile boolean preloaded = false;
    private JsEventHandler jsCallbackHandler;
    private boolean webviewEnabled = true;
    private ExerciseListener listener;
    /**
     * Set by showWhenReady and cleared on each new load; checked when loading completes, so a show
     * request made while the page is still loading is honoured then.
     */
    private boolean showRequested = false;
    /**
     * When true, the page gets app.show as soon as it finishes loading, without waiting for
     * showWhenReady.
     */
    private boolean replay = false;
    private boolean loading;
    public interface ExerciseListener {
        void onPageFinished(String url);

        void onPageError(String url, String msg);
    }

    /**
     * Listeners of this subtype also receive bridge events that have a non-empty category; a plain
     * ExerciseListener only hears about page finish and error.
     */
    public interface ExerciseJsListener extends ExerciseListener {
        void onJsEvent(String category, Map<String, String> params, List<b_2> extraList);
    }


    public ExerciseView(Context context) {
        super(context);
        initView(context);
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    private void initView(Context context) {
        View rootView = inflate(context, R.layout.teach_exercise_view, this);
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.progressbar);
        chromeClient = new ExerciseChromeClient();
        webViewClient = new BaseWebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorInfo = "";
                // WebResourceError's getters exist from API 23 on; on older versions the listener
                // receives an empty message.
                if (Build.VERSION.SDK_INT >= 23) {
                    errorInfo = "ErrorCode: " + error.getErrorCode() + " description: "
                            + error.getDescription();
                }
                if (listener != null) {
                    // Reports the URL last passed to loadUrlWithHistoryReset, not the failing
                    // request's URL, so an error on any resource is reported against the page.
                    listener.onPageError(url, errorInfo);
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT >= 17) {
            // Lets the page start audio or video without a tap, from API 17, where this setting
            // exists.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // 配置开启时为 WebViewClient 设置离线缓存
        OfflineConfig config = OfflineConfig.getConfig();
        if (config.isEnabled()) {
            com.bytedance.ies.a.a_2 offlineCache = com.bytedance.ies.a.a_2.a(config.getCacheDir())
                    .a(config.getPatterns())
                    .a(new OfflineResourceChecker())
                    .a(true);
            webViewClient.setOfflineConfig(offlineCache);
        }

        jsBridge = JsBridge.create(webView)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(chromeClient)
                .setCallback(new JsBridgeCallback())
                .setSafeHosts(JsWhitelists.getTrustedHosts())
                .setMonitorEvent("exercise_whitescreen_new")
                .setScheme("bytedance")
                .setPublicMethods(JsWhitelists.getFuncList());
        jsBridge.registerMethod("toast", new ToastMethod());
        jsCallbackHandler = new BrowserJsEventHandler(jsBridge);
        jsCallbackHandler.setListener(new JsEventHandler.Listener() {
            @Override
            public void onEvent(String category, Map<String, String> params, List<b_2> extraList) {
                // Events without a category are dropped before reaching any listener.
                if (TextUtils.isEmpty(category)) {
                    return;
                }
                if (listener != null && listener instanceof ExerciseJsListener) {
                    ((ExerciseJsListener) listener).onJsEvent(category, params, extraList);
                }
            }
        });
        jsBridge.setEventHandler(jsCallbackHandler);
        // Runs last, so the bridge is fully attached before any load that initHelpers starts.
        initHelpers();
    }

    public void showWhenReady() {
        showRequested = true;
        // If the page already finished loading, app.show is queued on the WebView now; otherwise
        // the showRequested flag makes the progress callback send it once loading completes.
        if (preloaded) {
            Logger.d("ExerciseView", "exercise preload success");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    sendEvent("app.show", null);
                }
            });
        }
    }

    private void initHelpers() {
        handler = new com.bytedance.common.utility.b.c(this);
        hideProgressTask = new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        };
        if (!m.a(url)) {
            loadUrl(url);
        }
    }

    /**
     * Releases the bridge, then destroys the WebView; nulling webView makes later loadUrl and
     * clearHistory calls return early, so this view cannot load again.
     */
    public void release() {
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void loadUrl(String url) {
        Logger.d("LoadUrl", "Exercise: " + url);
        // Loads without clearing the back history.
        loadUrlWithHistoryReset(url, false);
    }

    public void loadUrlWithHistoryReset(String url, boolean needResetHistory) {
        if (webView == null) {
            return;
        }
        Logger.d("ExerciseView", "exercise loading...");
        // Each new load starts as not shown and not loaded, so a show request made for the
        // previous page does not carry over to this one.
        showRequested = false;
        preloaded = false;
        this.url = url;
        // With non-empty extra parameters, headers built from them are sent with the page request;
        // otherwise the URL loads with default headers.
        if (extraParams != null && extraParams.length() > 0) {
            Map<String, String> extraHeaders = new HashMap<>();
            RequestHeaders.fillHeaders(extraHeaders, null, extraParams);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
        // Deferred by 1000 ms on the WebView's queue, so it runs after this load has begun; if the
        // view has been released by then, clearHistory does nothing.
        if (needResetHistory) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            }, 1000);
        }
    }

    /**
     * Passes the event to the page through the bridge; eventData may be null, as it is for
     * app.show.
     */
    public void sendEvent(String type, JSONObject eventData) {
        if (jsBridge != null) {
            jsBridge.sendEvent(type, eventData);
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    public void hideProgress() {
        loading = false;
        // Clears the loading flag every time, but only hides the bar if it is currently visible.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void scheduleHideProgress() {
        // Removing the pending task first means repeated calls push the hide back, so the bar
        // disappears 500 ms after the last call, not the first.
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 500);
    }

    public void setWebviewEnabled(boolean enabled) {
        // onInterceptTouchEvent reads this on every event, so a change applies from the next touch
        // event.
        this.webviewEnabled = enabled;
    }

    // 禁用时拦截所有触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (webviewEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }


    public void setListener(ExerciseListener listener) {
        this.listener = listener;
    }

    class ExerciseChromeClient extends BaseWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can report 100 more than once per load. preloaded makes the show and
            // finished callbacks run once until the next load resets it, while the progress-bar
            // hide is rescheduled each time.
            if (newProgress >= 100) {
                scheduleHideProgress();
                if (!preloaded) {
                    preloaded = true;
                    Logger.d("ExerciseView", "exercise loaded .....");
                    if (showRequested || replay) {
                        Logger.d("ExerciseView", "exercise preload error");
                        // Delayed by 500 ms, and sent only when showing was already requested or
                        // replay is on.
                        webView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendEvent("app.show", null);
                            }
                        }, 500);

                    }
                    if (listener != null) {
                        // The finished callback fires here, at progress 100, rather than from the
                        // WebViewClient.
                        listener.onPageFinished(url);
                    }
                }

            }
        }
    }



}
