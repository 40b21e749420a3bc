/*
 * Loads a web page from the "url" argument and shows it in a WebView. Load errors swap the page
 * for an error view whose retry reloads it, and a loading indicator stays up while progress
 * updates keep arriving. initView wires the clients, the offline config and a JS bridge with a
 * fixed public API list and trusted hosts; initData then picks the URL and loads it. Going back
 * has two phases: goBack sends "onGoBack" to the page and posts a fallback 200 ms later.
 * handleGoBack cancels that fallback and, when asked, steps back in history or finishes the
 * activity. Load time and failures are reported under names taken from the host activity's intent
 * extras.
 */
package com.edu.android.aikid.browser.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.m;
import com.edu.android.aikid.browser.R;
import com.edu.android.aikid.browser.headers.RequestHeaders;
import com.edu.android.aikid.browser.web.BaseWebChromeClient;
import com.edu.android.aikid.browser.web.BaseWebViewClient;
import com.edu.android.aikid.browser.web.CommonBridgeModule;
import com.edu.android.aikid.browser.web.GoBackMethod;
import com.edu.android.aikid.browser.web.JsBridgeCallback;
import com.edu.android.aikid.browser.web.ToastMethod;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.TeachDepend;
import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.offline.OfflineConfig;
import com.edu.android.common.offline.OfflineResourceChecker;
import com.edu.android.widget.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *      通用的h5页面承载
 *
 *      通用业务逻辑有
 *      1、离线包配置
 *      2、统一JSBridge通道
 *      3、数据上报
 */
public class WebViewFragment extends BaseFragment implements com.bytedance.common.utility.b.c.a_2 {

    /**
     * Holds the page loaded by initData, reloaded by retry and sent in error reports. It comes
     * from the "url" argument or the default page.
     */
    protected String url;
    protected ViewGroup rootView;
    private WebView webView;
    protected Runnable hideRunnable;
    private boolean progressVisible;
    protected Handler handler;
    protected BaseWebViewClient webViewClient;
    protected BaseWebChromeClient chromeClient;
    protected JsBridge jsBridge;
    private ImageView backButton;
    /**
     * When non-empty, loadUrl turns this into request headers for the load.
     */
    private JSONObject extraHeaders;
    /**
     * Holds the uptime in milliseconds at the start of the last load. Zero means no load time is
     * waiting to be reported.
     */
    private long loadStartTime;
    private ErrorView errorView;
    /**
     * goBack stamps this and handleGoBack reads it, only to log how long the page took to answer.
     * It is static, so every instance shares it.
     */
    public static long lastGoBackTime = 0;
    /**
     * Cleared when a page starts and set by the four-argument error callback. onPageFinished reads
     * it to choose the error view or the page.
     */
    private boolean hasError = false;

    /**
     * Message 1 is the fallback back step. goBack posts it and handleGoBack removes it, so one
     * press moves back at most once.
     */
    private Handler goBackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                handleGoBack(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.browser_activity, container, false);
        webView = rootView.findViewById(R.id.webview);
        backButton = rootView.findViewById(R.id.common_webview_back);
        errorView = rootView.findViewById(R.id.error_view);
        webView.setBackgroundColor(Color.parseColor("#BEBEBE"));
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the current url field, which is the page initData chose.
                loadPage(url);
            }
        });
        return rootView;
    }

    @Override
    protected void initView() {
        chromeClient = new ProgressWebChromeClient();
        webViewClient = new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                h.b("common_web_view", "onPageStarted url " + url);
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                reportLoadTime();
                // Because hasError is reset in onPageStarted, only an error raised during the
                // latest load shows the error view.
                if (hasError) {
                    showErrorView();
                } else {
                    //页面加载完成，隐藏错误页面
                    hideErrorView();
                }
                h.b("common_web_view", "onPageFinished " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                h.b("common_web_view", "onReceivedError description " + description + " failingUrl " + failingUrl);
                hasError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload only reports the error. Only the four-argument overload above sets
                // hasError.
                reportError(error);
            }

        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // 允许无需用户手势自动播放媒体
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The KITKAT check is needed because setWebContentsDebuggingEnabled exists only from that
        // version on.
        if (h.a() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        OfflineConfig settings = OfflineConfig.getConfig();
        // Offline resources are set up only when the config is enabled, using its cache dir, URL
        // patterns and an OfflineResourceChecker. Otherwise the client gets no offline config.
        if (settings.isEnabled()) {
            com.bytedance.ies.a.a_2 builder = com.bytedance.ies.a.a_2.a(settings.getCacheDir()).a(settings.getPatterns()).a(new OfflineResourceChecker())
                    .a(true);
            webViewClient.setOfflineConfig(builder);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The bridge gets the same client objects the WebView uses. Its monitor event is the
        // "monitor_page_fail" extra plus "_new"; with no extra, getActivityExtra returns null and
        // the event name becomes "null_new".
        jsBridge = JsBridge.create(webView)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(chromeClient)
                .setCallback(new JsBridgeCallback())
                .setSafeHosts(getTrustedHosts())
                .setMonitorEvent(getActivityExtra("monitor_page_fail") + "_new")
                .setScheme("bytedance")
                .setPublicMethods(getJsApiList());
        jsBridge.registerMethod("toast", new ToastMethod());
        jsBridge.registerMethod("goBack", new GoBackMethod(this));
        jsBridge.registerModule(new CommonBridgeModule(jsBridge));
    }

    /**
     * Loading is dismissed here as well, so the indicator does not stay over the error view.
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // 隐藏loading
        dismissLoading();
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The page gets 200 ms to handle "onGoBack" itself before message 1 runs the default back
     * step.
     */
    public void goBack() {
        lastGoBackTime = SystemClock.currentThreadTimeMillis();
        jsBridge.sendEvent("onGoBack", new JSONObject());
        // 先交给js处理返回，200ms后走默认返回逻辑
        goBackHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * The pending fallback is removed first, so a back step that already ran is not repeated. With
     * false the call only cancels the fallback. If the page answers at 50 ms this way, nothing
     * else happens; if it doesn't answer, the message at 200 ms passes true and the WebView goes
     * back in history, or the activity finishes when there is none.
     */
    public void handleGoBack(boolean isFromBackCall) {
        h.b("common_web_view", "goBack js handle time " + (SystemClock.currentThreadTimeMillis() - lastGoBackTime));
        goBackHandler.removeMessages(1);
        if (isFromBackCall) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        return super.shouldInterceptBack();
    }

    @Override
    protected void initData(Bundle bundle) {
        // handler and hideRunnable are created here, so onLoadProgress and scheduleHideLoading
        // need initData to have run first.
        handler = new com.bytedance.common.utility.b.c(this);
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        };

        if (getArguments() != null) {
            url = getArguments().getString("url");
        }

        // A null or empty argument falls back to the default page.
        if (TextUtils.isEmpty(url)) {
            url = "https://static.example/site/tt_mfsroot/test/main.html";
        }

        // 如果没有url，不加载空页面
        if (!m.a(url)) {
            loadPage(url);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Exceptions from the WebView are swallowed so the fragment's lifecycle callback still
            // completes.
            try {
                webView.onResume();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                webView.onPause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is released before the WebView it wraps is destroyed.
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
            }
        }
    }

    public void clearWebHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void loadPage(String url) {
        loadUrl(url, false);
    }

    public void loadUrl(String url, boolean dropHistory) {
        if (webView == null) {
            return;
        }
        // uptimeMillis is used because it is monotonic and unaffected by wall-clock changes, so
        // the duration cannot go negative.
        loadStartTime = SystemClock.uptimeMillis();
        if (extraHeaders != null && extraHeaders.length() > 0) {
            HashMap<String, String> params = new HashMap<>();
            RequestHeaders.fillHeaders(params, null, extraHeaders);
            webView.loadUrl(url, params);
        } else {
            webView.loadUrl(url);
        }

        // Clearing waits one second so it runs after the new navigation has started rather than
        // before it.
        if (dropHistory) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearWebHistory();
                }
            }, 1000);
        }
    }

    /**
     * Each progress update shows loading and cancels a pending hide, and reaching 100 schedules
     * the hide. For example, updates at 30 and 70 keep the indicator up, and 100 posts a hide for
     * 500 ms later. A redirect that sends new progress within that time removes the hide again.
     */
    class ProgressWebChromeClient extends BaseWebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            WebViewFragment.this.onLoadProgress(progress);
            if (progress >= 100) {
                scheduleHideLoading();
            }
        }
    }

    public void onLoadProgress(int newProgress) {
        // Progress can arrive after the activity is gone, so nothing is shown then.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        progressVisible = true;
        showDefaultLoading();
        handler.removeCallbacks(hideRunnable);
    }

    public void hideLoading() {
        progressVisible = false;
        dismissLoading();
    }

    /**
     * The earlier hide is removed before posting, so at most one hide is pending and it runs 500
     * ms after the last call.
     */
    public void scheduleHideLoading() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 500);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * These method names are the ones the bridge exposes to the page as public.
     */
    private List<String> getJsApiList() {
        List<String> jsApiList = new ArrayList<>();
        jsApiList.add("config");
        jsApiList.add("appInfo");
        jsApiList.add("login");
        jsApiList.add("close");
        jsApiList.add("gallery");
        jsApiList.add("toggleGalleryBars");
        jsApiList.add("slideShow");
        jsApiList.add("relatedShow");
        jsApiList.add("slideDownload");
        jsApiList.add("requestChangeOrientation");
        jsApiList.add("goBack");
        return jsApiList;
    }

    /**
     * Besides the fixed hosts, the host part of ApiHost.getHost() is trusted too.
     */
    private List<String> getTrustedHosts() {
        List<String> trustHosts = new ArrayList<>();
        trustHosts.add("admin.example");
        trustHosts.add("sdk.example");
        trustHosts.add("static.example");
        trustHosts.add("api.example");
        // the app's own server, by the same setting as ApiHost
        trustHosts.add(Uri.parse(ApiHost.getHost()).getHost());
        return trustHosts;
    }

    /**
     * A report is sent only when the "monitor_launch_event" extra is non-empty and a start time is
     * pending. For example, a start at 1000 and a finish at 2500 report 1500 ms. Zeroing
     * afterwards stops a second onPageFinished for the same load from reporting again.
     */
    private void reportLoadTime() {
        String label = getActivityExtra("monitor_launch_event");
        if (!TextUtils.isEmpty(label) && loadStartTime != 0) {
            long durations = SystemClock.uptimeMillis() - loadStartTime;
            LectureFlagStore.reportDetailLaunch(label, durations);
            loadStartTime = 0;
        }
    }

    /**
     * Nothing is reported without a "monitor_page_fail" extra. The error is sent twice: to
     * LectureFlagStore, and as a JSON event named with a "_new" suffix.
     */
    private void reportError(WebResourceError error) {
        String eventName = getActivityExtra("monitor_page_fail");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        String msg = "";
        // getErrorCode and getDescription exist only from M on, so older devices report an empty
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            msg = "ErrorCode: " + error.getErrorCode() + " description: " + error.getDescription();
        }
        LectureFlagStore.reportServiceError(eventName, url, msg);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("url", url);
            jsonObject.put("fackon", ModuleRouter.getService(TeachDepend.class).getGeckoVersion());
        } catch (Exception e) {
            // do nothing
        }
        // The second argument is 7 when the network is connected and 6 when it is not.
        if (NetworkStatus.isConnected()) {
            com.bytedance.a.a.a.f.a(eventName + "_new", 7, jsonObject);
        } else {
            com.bytedance.a.a.a.f.a(eventName + "_new", 6, jsonObject);
        }
    }


    /**
     * Returns null when the fragment is detached, the activity has no intent or the extra is
     * absent.
     */
    @Nullable
    private String getActivityExtra(String extraName) {
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra(extraName)) {
            return getActivity().getIntent().getStringExtra(extraName);
        }
        return null;
    }
}
