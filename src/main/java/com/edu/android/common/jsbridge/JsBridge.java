package com.edu.android.common.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.common.utility.h;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between a WebView's page and the app.
 *
 * The page calls the app by loading a url of the bridge's scheme,
 * "&lt;scheme&gt;://dispatch_message/?msg=&lt;message&gt;", the message being the JSON of one call:
 * {"type": "call", "func": name, "params": {...}, "callback_id": id, "version": n}. The call goes to
 * the method registered under its name, or else to the bridge's module (a JsBridgeHandler: app.fetch,
 * sendLogV3, redirectTo, showPageState, log, preloadWebImage). The public methods may be called from
 * any page, the others only from a page of a safe host. The answer goes back to the page's callback
 * by evaluating "&lt;scheme&gt;._handleMessageFromApp(message)" with
 * {"type": "callback", "callback_id": id, "params": result}; an event of the app goes the same way
 * as {"type": "event", "event": name, "params": data}.
 */
public class JsBridge implements JsEventListener, JsDispatcher {
    private static final String TAG = "jsbridge";

    private final WebView webView;
    /**
     * Answers are posted through this handler, so the page is only touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JsHandler> methods = new HashMap<>();
    private JsBridgeHandler module;
    private JsEventHandler eventHandler;
    private JsCallback callback;
    private List<String> safeHosts = new ArrayList<>();
    private List<String> publicMethods = new ArrayList<>();
    private String monitorEvent;
    /**
     * This must match the name of the page's bridge object, window.<scheme>.
     */
    private String scheme = "bytedance";
    /**
     * Volatile because release may happen on another thread than the posted runnables that read
     * it.
     */
    private volatile boolean released;

    private JsBridge(WebView webView) {
        this.webView = webView;
        // The module is set from the start, so dispatch and setEventHandler never find it missing.
        registerModule(new JsBridgeHandler(this));
    }

    public static JsBridge create(WebView webView) {
        return new JsBridge(webView);
    }

    /** Sets the WebView's client; a JsWebViewClient hands the page's urls to this bridge. */
    public JsBridge setWebViewClient(WebViewClient client) {
        // A client that is not a JsWebViewClient never reports urls, so no call reaches the
        // bridge.
        if (client instanceof JsWebViewClient) {
            ((JsWebViewClient) client).setEventListener(this);
        }
        webView.setWebViewClient(client);
        return this;
    }

    public JsBridge setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
        return this;
    }

    /** Told of each call's result, with the public methods. */
    public JsBridge setCallback(JsCallback callback) {
        this.callback = callback;
        return this;
    }

    public JsBridge setSafeHosts(List<String> hosts) {
        this.safeHosts = hosts;
        return this;
    }

    /** The monitor event that tells the page showed normally (status 0). */
    public JsBridge setMonitorEvent(String event) {
        this.monitorEvent = event;
        return this;
    }

    public JsBridge setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public JsBridge setPublicMethods(List<String> methods) {
        // The callback is handed this same list with each result.
        this.publicMethods = methods;
        return this;
    }

    /** The builder's short form, as the homework page uses it: each hands on to the setter above. */
    public static JsBridge with(WebView webView) {
        return create(webView);
    }

    public JsBridge webViewClient(WebViewClient client) {
        return setWebViewClient(client);
    }

    public JsBridge webChromeClient(WebChromeClient client) {
        return setWebChromeClient(client);
    }

    public JsBridge tag(String monitorEvent) {
        return setMonitorEvent(monitorEvent);
    }

    public JsBridge bridgeHandler(JsCallback callback) {
        return setCallback(callback);
    }

    public JsBridge methods(List<String> publicMethods) {
        return setPublicMethods(publicMethods);
    }

    public JsBridge namespace(String scheme) {
        return setScheme(scheme);
    }

    public JsBridge hosts(List<String> safeHosts) {
        return setSafeHosts(safeHosts);
    }

    public void registerMethod(String name, JsHandler method) {
        // A later method under the same name replaces the earlier one. A registered method comes
        // before the module.
        methods.put(name, method);
    }

    /** The module that takes the calls no registered method takes, with the page's context. */
    public void registerModule(JsBridgeHandler module) {
        // Held weakly, so the module does not keep the page's activity alive.
        module.setContextRef(new WeakReference<>(webView.getContext()));
        // This may still be null here; setEventHandler hands the handler on later.
        module.setFormPoster(eventHandler);
        this.module = module;
    }

    public void setEventHandler(JsEventHandler handler) {
        this.eventHandler = handler;
        module.setFormPoster(handler);
    }

    public void sendEvent(String event, JSONObject params) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "event");
            message.put("event", event);
            // A null params becomes {}, so the page always gets an object.
            message.put("params", params == null ? new JSONObject() : params);
        } catch (JSONException e) {
            return;
        }
        post(message);
    }

    /** After this, no call reaches a handler and nothing more goes to the page. */
    public void release() {
        // This is set first, so answers already queued on the main thread are dropped when they
        // run. The module stays, but nothing reaches it after this.
        released = true;
        methods.clear();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Other urls return false, and the WebView loads them as usual.
        if (url == null || !url.startsWith(scheme + "://")) {
            return false;
        }
        JsMessage msg = parse(url);
        if (msg != null && !released) {
            // A call that is not allowed still goes through dispatch, so the page's callback gets
            // code 0 instead of waiting.
            dispatch(msg, new JSONObject(), isSupported(msg) ? null : "not allowed on this page", callback);
        }
        // Urls of the bridge's scheme are always consumed: bad ones, and every one after release,
        // are dropped.
        return true;
    }

    private static JsMessage parse(String url) {
        // The query value comes back decoded. A missing or empty msg drops the call without an
        // answer.
        String text = Uri.parse(url).getQueryParameter("msg");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            JsMessage msg = new JsMessage();
            msg.type = json.optString("type");
            msg.callbackId = json.optString("callback_id");
            msg.func = json.optString("func");
            msg.params = json.optJSONObject("params");
            // Missing fields default to "", a null params and version 0.
            msg.version = json.optInt("version");
            // Without a callback_id the call runs, but nothing is sent back.
            msg.shouldCallback = !TextUtils.isEmpty(msg.callbackId);
            return msg;
        } catch (JSONException e) {
            h.e(TAG, "bad message " + text);
            return null;
        }
    }

    @Override
    public boolean isSupported(JsMessage msg) {
        if (publicMethods.contains(msg.func)) {
            return true;
        }
        // Before any page has loaded, the url is null, the host is null, and no safe host matches,
        // so only public methods pass.
        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        for (String safe : safeHosts) {
            if (safe.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispatch(JsMessage msg, JSONObject result, String errorMsg, JsCallback callback) {
        // A handler returns false when it will answer later itself through sendCallback.
        boolean answerNow = true;
        try {
            if (errorMsg != null) {
                h.e(TAG, errorMsg + ": " + msg);
                result.put("code", 0);
            } else {
                JsHandler method = methods.get(msg.func);
                answerNow = method != null ? method.handle(msg, result) : module.handle(msg, result);
            }
        } catch (Exception e) {
            h.c(TAG, "call failed: " + msg, e);
            try {
                result.put("code", 0);
            } catch (JSONException ignored) {
            }
            answerNow = true;
        }
        // The callback hears every call, failed or refused ones too, before the answer is posted.
        if (callback != null) {
            callback.onResult(publicMethods, msg, result);
        }
        if (answerNow && msg.shouldCallback) {
            sendCallback(msg.callbackId, result);
        }
    }

    @Override
    public void sendCallback(String callbackId, JSONObject result) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", "callback");
            message.put("callback_id", callbackId);
            message.put("params", result);
        } catch (JSONException e) {
            return;
        }
        post(message);
    }

    /** Hands a message to the page, on the main thread (an answer may come from a network thread). */
    private void post(JSONObject message) {
        // With scheme "bytedance" this gives "window.bytedance &&
        // bytedance._handleMessageFromApp({...})". The guard avoids a script error on a page
        // without the bridge.
        final String script = "window." + scheme + " && " + scheme + "._handleMessageFromApp(" + message + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a release in between stops it.
                if (!released) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    public void onPageStateNormal() {
        if (!TextUtils.isEmpty(monitorEvent)) {
            // Sent only when a monitor event was set.
            com.bytedance.a.a.a.f.a(monitorEvent, 0, null);
        }
    }

    // The page brings its own side of the bridge, so its loading needs nothing here.
    @Override
    public void onLoadResource(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted() {
    }
}
