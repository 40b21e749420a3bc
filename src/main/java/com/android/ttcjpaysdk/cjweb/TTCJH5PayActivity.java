/*
 * Shows an H5 payment page in a web view, with a title bar, a loading panel, an error panel and a
 * JS bridge. onCreate reads launch options from intent extras or from the data URI's query, builds
 * the views, and loads the page only if the network is up. loadWebPage installs a WebViewClient
 * whose callbacks switch between loading, error and page, and inject the bridge once a page
 * finishes. The flags retrying, pageLoadFailed and keyDownFlag carry state between the reconnect
 * button, those callbacks and the back handlers. goH5, pay and setTitle are the actions the page
 * can invoke: they open a nested page, start a pay request, or change the title and answer through
 * a callback.
 */
package com.android.ttcjpaysdk.cjweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.common.CommonUtils;
import com.android.ttcjpaysdk.common.EventTracker;
import com.android.ttcjpaysdk.common.PayRequestTask;
import com.android.ttcjpaysdk.cjweb.view.TTCJWebView;
import com.android.ttcjpaysdk.h5.H5PayManager;
import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.edu.android.aikid.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJH5PayActivity extends Activity implements H5Navigator {
    private ViewGroup rootView;
    private TTCJWebView webView;
    private ImageView backView;
    private TextView titleView;
    private View webViewLayout;
    private String url;
    private String title;
    private RelativeLayout titleBar;
    private LinearLayout loadingLayout;
    private RelativeLayout loadingErrorLayout;
    private ProgressBar loadingView;
    private TextView errorTip;
    private TextView reconnectButton;
    private JsBridge jsBridge;

    // 0x00ffffff (transparent white) means no custom background was requested
    private int bgColor = 0x00ffffff;
    private boolean showTitle = true;
    private boolean showTitleBar = true;

    private long loadStartTime;
    /**
     * Set by the reconnect button and cleared when a page finishes or an error is reported, so
     * only the first report after a click uses the retry event name.
     */
    private boolean retrying = false;
    /**
     * Reset at the start of every load and set on a main-frame error, so onPageFinished, which
     * still fires after an error, leaves the error panel in place.
     */
    private boolean pageLoadFailed = false;
    /**
     * Set by any key press and cleared after the back report, so the report tells a hardware back
     * ("1") from the title-bar arrow ("0").
     */
    private boolean keyDownFlag = false;


    /**
     * The extra keys written here must match the ones readIntentParams reads, or the new activity
     * falls back to its defaults.
     */
    public static Intent createIntent(Context context, String url, boolean showTitle,
                                      boolean isShowTitleBar, String title, int bkgroundColor) {
        Intent intent = new Intent(context, TTCJH5PayActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("show_title", showTitle);
        intent.putExtra("key_is_show_title_bar", isShowTitleBar);
        intent.putExtra("title", title);
        intent.putExtra("bkgroundcolor", bkgroundColor);
        return intent;
    }

    /**
     * A null context or empty url launches nothing; otherwise the page opens with title and bar
     * shown, no fixed title, and the no-custom-background color.
     */
    public static void start(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = createIntent(context, url, true, true, null, 0x00ffffff);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebView requires this call before any WebView exists, which is why it runs before
        // setContentView inflates the layout's web view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_cj_h5_pay_activity_layout);
        rootView = (ViewGroup)findViewById(R.id.tt_cj_root_view);

        // With no intent the fields keep their declared defaults and url stays null.
        if (getIntent() != null) {
            readIntentParams();
        }
        // The bridge protocol is configured before loadWebPage loads the bridge module.
        JsBridgeConfig.getSetting().setProtocol("stockJsbridgeAndroid");
        initViews();
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jsBridge is still null if the page never loaded, for example when the network was down
        // at start and reconnect was never tapped.
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    private void readIntentParams() {
        url = getStringParam("link");
        title = getStringParam("title");
        bgColor = getIntParam("bkgroundcolor", 0x00ffffff);
        showTitle = getBooleanParam("show_title", true);
        showTitleBar = getBooleanParam("key_is_show_title_bar", true);
    }

    private void initViews() {
        titleBar = (RelativeLayout)rootView.findViewById(R.id.tt_cj_titlebar_layout);
        backView = (ImageView)rootView.findViewById(R.id.tt_cj_back_view);
        titleView = (TextView)rootView.findViewById(R.id.tt_cj_title_view);
        webView = (TTCJWebView)rootView.findViewById(R.id.tt_cj_webview);
        webViewLayout = rootView.findViewById(R.id.tt_cj_webview_layout);
        loadingLayout = (LinearLayout)rootView.findViewById(R.id.tt_cj_loading_layout);
        loadingView = (ProgressBar)rootView.findViewById(R.id.tt_cj_loading_view);
        loadingErrorLayout = (RelativeLayout)rootView.findViewById(R.id.tt_cj_loading_error_layout);
        errorTip = (TextView)rootView.findViewById(R.id.tt_cj_error_tip);
        reconnectButton = (TextView)rootView.findViewById(R.id.reconnect_btn);
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before either branch so that both the error path and a later
                // load failure report under the retry event name.
                retrying = true;
                if (CommonUtils.isNetworkAvailable(TTCJH5PayActivity.this)) {
                    loadWebPage();
                } else {
                    showNetworkError();
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The web view stays invisible until onPageFinished, so a half-loaded or failed page is
        // never seen behind the panels.
        webView.setVisibility(View.INVISIBLE);
        if (showTitleBar) {
            setTitleBarVisible(true);
        } else {
            setTitleBarVisible(false);
        }
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                webView.scrollToTop();
                return super.onDoubleTap(e);
            }
        });

    }

    private void setupContent() {
        // A launch title shows at once; an empty one leaves the text blank until onPageFinished
        // may fill it from the page.
        titleView.setText(TextUtils.isEmpty(title)?"":title);
        if (CommonUtils.isNetworkAvailable(this)) {
            loadWebPage();
        } else {
            showNetworkError();
        }
    }

    /**
     * Runs again on each reconnect tap, replacing the bridge module and the WebViewClient each
     * time.
     */
    private void loadWebPage() {
        loadStartTime = System.currentTimeMillis();
        pageLoadFailed = false;
        // A real custom color is painted behind the web view and the spinner is skipped:
        // 0xFFFFFFFF paints opaque white, while 0 or 0x00ffffff shows the loading panel instead;
        // hiding first also clears an error panel from an earlier attempt.
        if ((bgColor != 0) && (bgColor != 0x00ffffff)) {
            webViewLayout.setBackgroundColor(bgColor);
        } else {
            hideLoading();
            showLoading();
        }

        jsBridge = JsBridge.loadModule(TTCJStaticModule.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After a main-frame error the page is left hidden and the error panel stays up.
                if (pageLoadFailed) {
                    return;
                }
                retrying = false;
                hideLoading();
                super.onPageFinished(view, url);
                // The bridge script is injected only after the document has finished, so each
                // finished load gets it again.
                jsBridge.injectJs(webView);
                webView.setVisibility(View.VISIBLE);
                webView.setPageLoaded();
                // The page's own title is used only when no title was passed and showTitle is
                // true; a page without one shows "标题".
                if (TextUtils.isEmpty(title) && showTitle) {
                    titleView.setText(TextUtils.isEmpty(view.getTitle())?"标题":view.getTitle());
                }
                loadStartTime = System.currentTimeMillis();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored; only the main
                // document changes the UI.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (CommonUtils.isNetworkAvailable(TTCJH5PayActivity.this)) {
                    // With the network up, the failure panel appears only when H5PayManager has
                    // params whose mode is nonzero; otherwise the finished page is shown as usual.
                    if (H5PayManager.getInstance().getParams() != null && H5PayManager.getInstance().getParams().getMode() != 0) {
                        pageLoadFailed = true;
                        showLoadFailed();
                    }
                } else {
                    pageLoadFailed = true;
                    showNetworkError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The web view hands each JS prompt and its result holder to the bridge, which answers the
        // page's bridge calls.
        webView.setPromptResult(new PromptCallback() {
            @Override
            public void onPrompt(String prompt, PromptResultWrapper promptResult) {
                jsBridge.callJsPrompt(prompt, promptResult);
            }
        });
        webView.setHeaderParams(CommonUtils.buildHeaders(this));
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyDownFlag = true;
        // Back with web history steps back in the page unless H5PayManager exists and is enabled;
        // otherwise the key goes to the default handling, which ends in onBackPressed with
        // keyDownFlag already set.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            boolean intercept = false;
            if (H5PayManager.getInstance() == null || !H5PayManager.getInstance().isEnabled()) {
                webView.goBack();
                intercept = true;
            }
            if (intercept) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The same history rule is repeated here because the title-bar arrow calls onBackPressed
        // directly, without onKeyDown.
        if ((webView != null) && (webView.canGoBack())) {
            boolean intercept = false;
            if (H5PayManager.getInstance() == null || !H5PayManager.getInstance().isEnabled()) {
                webView.goBack();
                intercept = true;
            }
            if (intercept) return;
        }
        // type is "1" if any key was pressed since the last report, else "0", e.g. hardware back
        // gives "1" and the arrow gives "0".
        String type = "0";
        if (keyDownFlag) {
            type = "1";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("source", CommonUtils.getSource(this));
        EventTracker.getInstance().report("pay_apply_back_click", map);
        keyDownFlag = false;

        // The manager is submitted before super.onBackPressed finishes the activity.
        if (H5PayManager.getInstance() != null) {
            H5PayManager.getInstance().submit();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.setVisualChange(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.setVisualChange(2);
        }
    }

    /**
     * Opens another instance of this activity for options' url, keeping this one's showTitle and
     * showTitleBar; the background defaults to the white resource color, and a string
     * Color.parseColor rejects, such as "#zz", throws and is caught, so nothing opens.
     */
    @Override
    public void goH5(JBMap options) {
        String bkgroundStr = options.getString("backgroundColor");
        int bkgroundColor = getResources().getColor(R.color.tt_cj_color_white);
        try {
            if (!TextUtils.isEmpty(bkgroundStr)) {
                bkgroundColor = Color.parseColor(bkgroundStr);
            }
            startActivity(createIntent(this, options.getString("url"), showTitle, showTitleBar, options.getString("title"), bkgroundColor));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Copies sdk_info and trade_info into {"data":{"sdk_info":…,"trade_info":…}} and starts a
     * PayRequestTask with that body and the appid, handing it cb for the result; if the JSON copy
     * fails, the task still starts with whatever was built.
     */
    public void pay(JBMap options, JBCallback cb) {
        JBMap data = options.getJBMap("data");
        JBMap sdkInfo = data.getJBMap("sdk_info");
        JBMap tradeInfo = data.getJBMap("trade_info");
        String appId = sdkInfo.getString("appid");

        JSONObject responseData = new JSONObject();
        try {
            JSONObject sdkInfoData = new JSONObject(sdkInfo.toString());
            JSONObject tradeInfoData = new JSONObject(tradeInfo.toString());
            JSONObject payData = new JSONObject();
            payData.put("sdk_info", sdkInfoData);
            payData.put("trade_info", tradeInfoData);
            responseData.put("data", payData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new PayRequestTask(this, "10000", appId, responseData, cb).start();
    }

    private void setTitleBarVisible(boolean isVisible) {
        if (titleBar == null) {
            return;
        }
        if (isVisible) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Answers cb once in every case: code 0 with an empty message on success, code 1 with a reason
     * otherwise; a non-null title also shows the bar even if launch options hid it.
     */
    public void setTitle(String title, String subTitle, JBCallback cb) {
        int code = 0;
        String message = "";
        if (titleBar != null) {
            if (title != null) {
                titleBar.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                code = 1;
                message = "title is null";
            }
        } else {
            code = 1;
            message = "mTitleBar is null";
        }
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
            response.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cb.apply(response);
    }

    /**
     * An extra takes priority over a query parameter of the same name; a missing or null value
     * becomes "" so callers never see null.
     */
    private String getStringParam(String key) {
        String res = "";
        if (getIntent() == null) {
            return res;
        }
        if (getIntent().hasExtra(key)) {
            res = getIntent().getStringExtra(key);
        } else if (getIntent().getData()!= null) {
            res = getIntent().getData().getQueryParameter(key);
        }
        if (res == null) {
            res = "";
        }
        return res;
    }

    /**
     * A missing or non-numeric query value makes parseInt throw, so e.g. "abc" or an absent key
     * returns defaultVal.
     */
    private int getIntParam(String key, int defaultVal) {
        if (getIntent() == null) {
            return defaultVal;
        }
        if (getIntent().hasExtra(key)) {
            return getIntent().getIntExtra(key, defaultVal);
        } else if (getIntent().getData() != null) {
            String data = getIntent().getData().getQueryParameter(key);
            try {
                return Integer.parseInt(data);
            } catch (Exception e) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes" yields false;
     * an empty or absent query value returns defaultVal.
     */
    public boolean getBooleanParam(String key, boolean defaultVal) {
        if (getIntent() == null) {
            return defaultVal;
        }
        if (getIntent().hasExtra(key)) {
            return getIntent().getBooleanExtra(key, defaultVal);
        } else if (getIntent().getData() != null) {
            String data = getIntent().getData().getQueryParameter(key);
            try {
                if (!TextUtils.isEmpty(data)) {
                    return Boolean.parseBoolean(data);
                }
            } catch (Exception e) {
                // ignore
            }
            return defaultVal;
        }
        return defaultVal;
    }

    /**
     * Hides both the spinner and the error panel, leaving whatever is behind them visible.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports type "1" for a load failure, where showNetworkError reports "0", and clears retrying
     * so a later failure without a tap reports the impression name.
     */
    private void showLoadFailed() {
        String name = "pay_apply_exception_imp";
        if (retrying) {
            name = "pay_apply_exception_retry_click";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("source", CommonUtils.getSource(this));
        EventTracker.getInstance().report(name, map);
        retrying = false;

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.VISIBLE);
            errorTip.setText(getResources().getString(R.string.tt_cj_loading_failed));
        }
    }

    private void showNetworkError() {
        String name = "pay_apply_exception_imp";
        if (retrying) {
            name = "pay_apply_exception_retry_click";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("source", CommonUtils.getSource(this));
        EventTracker.getInstance().report(name, map);
        retrying = false;

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingErrorLayout != null) {
            loadingErrorLayout.setVisibility(View.VISIBLE);
            errorTip.setText(getResources().getString(R.string.tt_cj_network_error));
        }
    }
}
