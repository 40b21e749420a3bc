/*
 * Hosts a homework web page in a WebView and connects it to the app through a JsBridge. initView
 * wires a progress-tracking chrome client, an error-reporting view client, optional offline
 * resources and the bridge. loadUrl prefixes the API host and resets the per-page state. When
 * progress reaches 100, the spinner is hidden after a short delay, the page gets an app.show event
 * and the Listener gets onPageFinished once per load; bridge messages and load errors go to the
 * same Listener. destroy releases the bridge and the WebView, and later loads are ignored.
 */
package com.edu.android.aikid.teach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.edu.android.aikid.browser.headers.RequestHeaders;
import com.edu.android.aikid.browser.web.BaseWebChromeClient;
import com.edu.android.aikid.browser.web.BaseWebViewClient;
import com.edu.android.aikid.browser.web.JsBridgeCallback;
import com.edu.android.aikid.browser.web.ToastMethod;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.jsbridge.JsBridgeCallHandler;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.jsbridge.JsBridgeHandler;
import com.edu.android.common.jsbridge.JsMessage;
import com.edu.android.common.jsbridge.JsWhitelists;
import com.edu.android.common.offline.OfflineConfig;
import com.edu.android.common.offline.OfflineResourceChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkView extends RelativeLayout implements com.bytedance.common.utility.b.c.a_2 {

    private WebView webView;
    protected ProgressBar progressBar;

    protected BaseWebChromeClient chromeClient;
    protected BaseWebViewClient webViewClient;

    protected String currentUrl;
    private boolean pageLoading;
    protected JsBridge jsBridge;
    private JsBridgeHandler bridgeHelper;
    private Listener listener;
    private JSONObject extraHeaders;

    public HomeworkView(Context context) {
        super(context);
        initView(context);
    }

    public HomeworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeworkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Reset by each loadUrl and set on the first 100 percent progress, so the finish steps fire
     * once per load even when progress reports 100 several times.
     */
    private volatile boolean pageLoaded = false;

    private void initView(final Context context) {
        View view = inflate(context, R.layout.teach_homework_view, this);
        webView = view.findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.teach_homework_bg));

        progressBar = view.findViewById(R.id.progressbar);
        chromeClient = new ProgressChromeClient();
        webViewClient = new BaseWebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorMsg = "";
                // WebResourceError's code and description getters need API 23, so below that the
                // listener gets an empty message.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    errorMsg = "ErrorCode: " + error.getErrorCode() + " description: "
                            + error.getDescription();
                }
                // Reports currentUrl, the last URL requested, which can differ from the resource
                // named in request.
                if (listener != null) {
                    listener.onError(currentUrl, errorMsg);
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media play without a tap; the setting exists from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        /* serve the page from its offline package when the packages are on */
        final OfflineConfig webViewInfo = OfflineConfig.getConfig();
        if (webViewInfo.isEnabled()) {
            final String cacheDir = webViewInfo.getCacheDir();
            final List<String> prefixes = webViewInfo.getPatterns();
            com.bytedance.ies.a.a_2 tracer = com.bytedance.ies.a.a_2.a(cacheDir).a(prefixes)
                    .a(new OfflineResourceChecker()).a(true);
            webViewClient.setOfflineConfig(tracer);
        }

        // Configures the bridge with the whitelisted methods, a namespace and the trusted hosts,
        // and reuses the two clients already set on the WebView.
        jsBridge = JsBridge.with(webView).webViewClient(webViewClient).webChromeClient(chromeClient)
                .tag("homework_whitescreen_new").bridgeHandler(new JsBridgeCallback())
                .methods(JsWhitelists.getFuncList())
                .namespace("bytedance").hosts(JsWhitelists.getTrustedHosts());
        bridgeHelper = new JsBridgeCallHandler(jsBridge);
        // The context is held through a WeakReference, so the handler does not keep it reachable.
        bridgeHelper.setContextRef(new WeakReference<Context>(context));
        ((JsBridgeCallHandler) bridgeHelper).setListener(new JsBridgeCallHandler.JsCallListener() {
            @Override
            public void onCall(JsMessage jsMessage) {
                if (listener != null) {
                    listener.onMessage(jsMessage);
                }
            }
        });
        jsBridge.registerMethod("toast", new ToastMethod());
        jsBridge.registerModule(bridgeHelper);

        // Runs last, once the WebView and the bridge exist.
        initHandler();
    }

    protected Handler handler;
    protected Runnable updateRunnable;

    private void initHandler() {
        handler = new com.bytedance.common.utility.b.c(this);
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        };

        if (!com.bytedance.common.utility.m.a(currentUrl)) {
            loadUrl(currentUrl);
        }
    }

    /**
     * Releases the bridge before destroying the WebView, and nulls the WebView so later loadUrl
     * and clearHistory calls return without effect.
     */
    public void destroy() {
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
        com.bytedance.common.utility.h.b("LoadUrl", "Homework: " + url);
        // Prefixes the API host to a relative path, so "/hw" becomes the host followed by "/hw",
        // and keeps the back history.
        loadUrl(ApiHost.getHost() + url, false);
    }

    public void loadUrl(final String url, boolean clearHistory) {
        if (webView == null) {
            return;
        }
        // Clearing the flag lets the next 100 percent progress fire onPageFinished and app.show
        // for this URL.
        pageLoaded = false;
        currentUrl = url;
        if (extraHeaders != null && extraHeaders.length() > 0) {
            Map<String, String> headers = new HashMap<>();
            RequestHeaders.fillHeaders(headers, null, extraHeaders);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        if (clearHistory) {
            // Deferred by one second through the view's queue; if destroy runs first, clearHistory
            // finds no WebView and does nothing.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            }, 1000L);
        }
    }

    public void callJs(String method, JSONObject params) {
        if (jsBridge != null) {
            jsBridge.sendEvent(method, params);
        }
    }

    /* hide the loading progressbar */
    public void hideProgress() {
        pageLoading = false;
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /* hide progressbar with a little delay */
    public void postHideProgress() {
        // Removing the pending runnable first debounces the hide: calls at 0 and 300 ms hide the
        // bar at 800 ms.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 500L);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Required by the implemented callback interface; any message delivered here is ignored.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    class ProgressChromeClient extends BaseWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can report 100 more than once. The spinner hide is posted again each time,
            // while the pageLoaded check limits the other steps to once per load.
            if (newProgress >= 100) {
                postHideProgress();
                if (!pageLoaded) {
                    pageLoaded = true;
                    // app.show goes out 500 ms after completion, through the view's queue, with no
                    // parameters.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callJs("app.show", null);
                        }
                    }, 500L);
                    if (listener != null) {
                        listener.onPageFinished(currentUrl);
                    }
                }
            }
        }
    }

    public interface Listener {

        void onMessage(JsMessage jsMessage);

        void onPageFinished(String url);

        void onError(String url, String message);
    }
}
