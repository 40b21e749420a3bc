/*
 * Bridges named JavaScript calls from a web page to native actions, and writes each call's outcome
 * into the caller-supplied jsonResult, usually as a numeric "code". handle dispatches on msg.func
 * to one private method per function. Most methods fill jsonResult synchronously. appFetch and
 * redirectTo deliver their own callbacks through eventListener instead: appFetch does so from
 * asynchronous network callbacks, and redirectTo does so before it navigates. The context weak
 * reference and the optional FormPoster must be set through their setters before redirectTo or a
 * POST fetch can use them.
 */
package com.edu.android.common.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.network.ICommonApi;
import com.bytedance.retrofit2.u;
import com.edu.android.common.keylog.KeyLogUtil;
import com.edu.android.common.webimage.WebImageIntercept;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler implements JsHandler {

    /**
     * Hook that is given the path, form fields and header list of each POST fetch before the
     * request is issued. GET fetches never reach it.
     */
    public interface FormPoster {
        void onPostForm(String url, Map<String, String> params, List<com.bytedance.retrofit2.a.b_2> headers);
    }

    /**
     * Channel back to the page. It sends callbacks for appFetch and redirectTo and receives the
     * normal page-state signal. Every use is guarded by a null check.
     */
    protected JsEventListener eventListener;
    /**
     * Held weakly, so redirectTo navigates only while the referenced Context is still alive.
     */
    private WeakReference<Context> contextRef;
    private FormPoster formPoster;

    public JsBridgeHandler(JsEventListener listener) {
        this.eventListener = listener;
    }

    public void setFormPoster(FormPoster poster) {
        this.formPoster = poster;
    }

    public void setContextRef(WeakReference<Context> context) {
        this.contextRef = context;
    }

    /**
     * Returns false for app.fetch and redirectTo because those paths send their own callback.
     * Every other function, including unknown names, returns true once jsonResult is filled or
     * left as is.
     */
    @Override
    public boolean handle(JsMessage msg, JSONObject jsonResult) throws Exception {
        switch (msg.func) {
            // app.show is accepted with no action, so jsonResult stays unchanged.
            case "app.show":
                break;
            case "app.fetch":
                appFetch(msg, jsonResult);
                return false;
            case "sendLogV3":
                sendLogV3(msg.params, jsonResult);
                break;
            // navigateTo does nothing, so the caller gets true and an untouched jsonResult.
            case "navigateTo":
                navigateTo(msg, jsonResult);
                break;
            case "redirectTo":
                redirectTo(msg, jsonResult);
                return false;
            case "showPageState":
                showPageState(msg.params, jsonResult);
                break;
            case "log":
                log(msg.params, jsonResult);
                break;
            case "preloadWebImage":
                preloadWebImage(msg.params, jsonResult);
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Hands every entry of the "urls" array to WebImageIntercept.preload, in array order. The
     * result code is 1 even when params or urls is missing.
     */
    private void preloadWebImage(JSONObject params, JSONObject result) throws Exception {
        if (params != null) {
            com.bytedance.common.utility.h.b("jsbridge", "preloadWebImage " + params);
            JSONArray urls = params.optJSONArray("urls");
            if (urls != null) {
                int length = urls.length();
                for (int i = 0; i < length; i++) {
                    String url = urls.getString(i);
                    WebImageIntercept.preload(url);
                }
            }
        }
        result.put("code", 1);
    }

    /**
     * A state of 0 notifies eventListener that the page is normal. A nonzero state is forwarded
     * with "_new" appended to the type; for example, type "load" and state 2 become ("load_new",
     * 2). A nonzero state with an empty type is only logged.
     */
    private void showPageState(JSONObject msg, JSONObject jsonResult) throws Exception {
        if (msg != null) {
            KeyLogUtil.log("onShowPageState " + msg.toString());
            String type = msg.optString("type");
            int state = msg.optInt("state");
            if (state == 0) {
                if (eventListener != null) {
                    eventListener.onPageStateNormal();
                }
            } else if (!TextUtils.isEmpty(type)) {
                com.bytedance.a.a.a.f.a(type + "_new", state, null);
            }
        } else {
            KeyLogUtil.log("onShowPageState msg is null");
        }
        // The code is 1 on every path, including a null params object.
        jsonResult.put("code", 1);
    }

    /**
     * Sends the success callback before navigating, because the current Activity may be finished
     * right after routing.
     */
    private void redirectTo(JsMessage msg, JSONObject jsonResult) throws Exception {
        jsonResult.put("code", 1);
        if (msg.shouldCallback && this.eventListener != null) {
            this.eventListener.sendCallback(msg.callbackId, jsonResult);
        }
        JSONObject params = msg.params;
        if (params != null && params.has("url")) {
            String url = params.optString("url");
            JSONObject p = params.optJSONObject("params");
            com.bytedance.common.utility.h.b("jsbridge", "url=" + url + "," + p);
            // A missing "params" object becomes empty, so the URL is still routed unchanged.
            if (p == null) {
                p = new JSONObject();
            }
            if (p != null) {
                StringBuilder sb = new StringBuilder(url);
                boolean isFirst = true;
                // isFirst records whether this method added the '?'. That choice decides whether
                // each pair is written as "k=v&" or "&k=v".
                if (!url.contains("?")) {
                    sb.append("?");
                    isFirst = true;
                } else {
                    isFirst = false;
                }
                Iterator<String> it = p.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = p.getString(key);
                    if (isFirst) {
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    } else {
                        sb.append("&");
                        sb.append(key);
                        sb.append("=");
                        sb.append(value);
                    }
                }
                if (isFirst) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                com.bytedance.common.utility.h.b("jsbridge", "redirectTo..." + sb);
                // Routes the built URL with the live context and then finishes it if it is an
                // Activity, so the redirect replaces the current screen.
                if (contextRef.get() != null) {
                    com.bytedance.router.h.a(contextRef.get(), sb.toString()).a();
                    if (contextRef.get() instanceof Activity) {
                        ((Activity) contextRef.get()).finish();
                    }
                }
            }
        }
    }

    /**
     * Validates url and method, checks the host against the list, rebuilds the path and issues a
     * GET or form POST. Every outcome, including rejection, reaches the page only through
     * eventListener.sendCallback.
     */
    private void appFetch(JsMessage msg, JSONObject jsonResult) throws Exception {
        JSONObject params = msg.params;
        if (params != null) {
            String url = params.optString("url");
            String method = params.optString("method");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
                com.bytedance.common.utility.h.e("jsbridge", "appFetch url and method can't be null");
                jsonResult.put("code", 0);
                if (msg.shouldCallback && this.eventListener != null) {
                    this.eventListener.sendCallback(msg.callbackId, jsonResult);
                }
                return;
            }
            // Only URLs whose parsed host appears in the list from JsWhitelists.getTrustedHosts
            // are fetched. Any other host gets code 0 and no request is made.
            if (!isAllowedHost(url)) {
                com.bytedance.common.utility.h.e("jsbridge", "appFetch host not allowed");
                jsonResult.put("code", 0);
                if (msg.shouldCallback && this.eventListener != null) {
                    this.eventListener.sendCallback(msg.callbackId, jsonResult);
                }
                return;
            }
            JSONObject headers = params.optJSONObject("headers");
            JSONObject p = params.optJSONObject("params");
            JSONObject data = params.optJSONObject("data");
            Map<String, String> queryMap = new HashMap<>();

            // The pair's first element becomes the base URL for the API instance. The second
            // element starts the relative path, and any entries queryMap holds after the call are
            // appended to it as a query string.
            Pair<String, String> pair = com.bytedance.frameworks.a.b.c.g.j.a(url, queryMap);
            String baseUrl = pair.first;
            StringBuilder sbPath = new StringBuilder(pair.second);
            if (queryMap.keySet().size() > 0) {
                sbPath.append("?");
            }
            for (String key : queryMap.keySet()) {
                com.bytedance.common.utility.h.e("jsbridge", "appFetch queryMap=" + key + "," + queryMap.get(key));
                sbPath.append(key);
                sbPath.append("=");
                sbPath.append(queryMap.get(key));
                sbPath.append("&");
            }
            // Drops the '&' left after the last query pair. The guard keeps an empty queryMap from
            // deleting a path character.
            if (queryMap.keySet().size() > 0) {
                sbPath.deleteCharAt(sbPath.length() - 1);
            }
            com.bytedance.common.utility.h.e("jsbridge", "appFetch..." + baseUrl + "," + sbPath);
            ICommonApi api = com.bytedance.ttnet.e.d.a(baseUrl, ICommonApi.class);
            // Each header key/value from the page becomes one entry in this list, which both GET
            // and POST send.
            List<com.bytedance.retrofit2.a.b_2> headerList = new ArrayList<>();
            if (headers != null) {
                Iterator<String> it = headers.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = headers.getString(key);
                    headerList.add(new com.bytedance.retrofit2.a.b_2(key, value));
                }
            }
            // The method comparison ignores case, so "get" and "Post" are accepted. Any other
            // method falls through to code 0.
            if ("GET".equalsIgnoreCase(method)) {
                if (p != null) {
                    Iterator<String> it = p.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = p.getString(key);
                        // The separator depends on whether the path already has a query. For
                        // example, "api/list" with {page:2} becomes "api/list?page=2", and
                        // "api/list?x=1" becomes "api/list?x=1&page=2".
                        sbPath.append(sbPath.indexOf("?") < 0 ? "?" : "&");
                        sbPath.append(key);
                        sbPath.append("=");
                        sbPath.append(value);
                    }
                }
                com.bytedance.common.utility.h.b("jsbridge", "path=" + sbPath.toString());
                com.bytedance.retrofit2.b_2<String> call = api.get(-1, sbPath.toString(), headerList, true);
                call.a(new com.bytedance.retrofit2.e<String>() {
                    @Override
                    public void a(com.bytedance.retrofit2.b_2<String> call, u<String> response) {
                        com.bytedance.common.utility.h.e("jsbridge",
                                "app.fetch...onResponse=" + response.e() + "," + response.b());
                        try {
                            // code and data are set only when response.e() is non-null. If parsing
                            // it as a JSON object fails, the exception is printed and the callback
                            // still fires with whatever was already put.
                            if (response.e() != null) {
                                jsonResult.put("code", response.b());
                                jsonResult.put("data", new JSONObject(response.e()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (msg.shouldCallback && eventListener != null) {
                            eventListener.sendCallback(msg.callbackId, jsonResult);
                        }
                    }

                    @Override
                    public void a(com.bytedance.retrofit2.b_2<String> call, Throwable t) {
                        com.bytedance.common.utility.h.e("jsbridge", "app.fetch...onFailure=" + t.toString());
                        try {
                            // A failed request reports code 0 and sends no "data".
                            jsonResult.put("code", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (msg.shouldCallback && eventListener != null) {
                            eventListener.sendCallback(msg.callbackId, jsonResult);
                        }
                    }
                });
            } else if ("POST".equalsIgnoreCase(method)) {
                // Form fields come only from the "data" object. The "params" object is not used
                // for POST.
                Map<String, String> fields = new HashMap<>();
                if (data != null) {
                    Iterator<String> it = data.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = data.getString(key);
                        fields.put(key, value);
                        com.bytedance.common.utility.h.e("jsbridge", "field==" + key + ":" + value);
                    }
                }

                // The FormPoster is told about the request before the network call is made, and it
                // receives the same path, fields and headers.
                if (formPoster != null) {
                    formPoster.onPostForm(sbPath.toString(), fields, headerList);
                }
                com.bytedance.retrofit2.b_2<String> call = api.postForm(-1, sbPath.toString(), fields, headerList, true);
                call.a(new com.bytedance.retrofit2.e<String>() {
                    @Override
                    public void a(com.bytedance.retrofit2.b_2<String> call, u<String> response) {
                        com.bytedance.common.utility.h.e("jsbridge",
                                "app.fetch..POST...onResponse=" + response.e() + "," + response.b());
                        try {
                            // Unlike GET, code is set from response.b() even when there is no body
                            // to parse.
                            jsonResult.put("code", response.b());
                            if (response.e() != null) {
                                jsonResult.put("data", new JSONObject(response.e()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (msg.shouldCallback && eventListener != null) {
                            eventListener.sendCallback(msg.callbackId, jsonResult);
                        }
                    }

                    @Override
                    public void a(com.bytedance.retrofit2.b_2<String> call, Throwable t) {
                        com.bytedance.common.utility.h.e("jsbridge", "app.fetch..POST..onFailure=" + t.toString());
                        try {
                            jsonResult.put("code", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (msg.shouldCallback && eventListener != null) {
                            eventListener.sendCallback(msg.callbackId, jsonResult);
                        }
                    }
                });
            } else {
                // An unsupported method reports failure at once, without building a request.
                jsonResult.put("code", 0);
                if (msg.shouldCallback && this.eventListener != null) {
                    this.eventListener.sendCallback(msg.callbackId, jsonResult);
                }
            }
        } else {
            jsonResult.put("code", 0);
            if (msg.shouldCallback && this.eventListener != null) {
                this.eventListener.sendCallback(msg.callbackId, jsonResult);
            }
        }
    }

    /**
     * A URL with no parseable host, such as a relative path, is rejected. Host comparison ignores
     * case, and the first match wins.
     */
    private static boolean isAllowedHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String allowed : JsWhitelists.getTrustedHosts()) {
            if (allowed.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards eventName and its params to AnalyticsUtils.onEvent, using an empty object when
     * params is absent, and reports code 1. A null params object gives code 0.
     */
    private void sendLogV3(JSONObject params, JSONObject jsonResult) throws JSONException {
        if (params != null) {
            String event = params.optString("eventName");
            JSONObject obj = params.optJSONObject("params");
            if (obj == null) {
                obj = new JSONObject();
            }
            if (event != null) {
                com.ss.android.common.analytics.AnalyticsUtils.onEvent(event, obj);
                jsonResult.put("code", 1);
            } else {
                jsonResult.put("code", 0);
            }
        } else {
            jsonResult.put("code", 0);
        }
    }

    /**
     * Maps the level to one of four log calls. A missing level is treated as "info", an unknown
     * level uses the same call as "info", and a missing message logs an empty string.
     */
    private void log(JSONObject params, JSONObject jsonResult) throws Exception {
        if (params != null) {
            String level = params.optString("level", "info");
            String message = params.optString("message");
            switch (level) {
                case "info":
                    com.bytedance.common.utility.h.c("jsbridge", message);
                    break;
                case "warning":
                    com.bytedance.common.utility.h.d("jsbridge", message);
                    break;
                case "error":
                    com.bytedance.common.utility.h.e("jsbridge", message);
                    break;
                case "debug":
                    com.bytedance.common.utility.h.b("jsbridge", message);
                    break;
                default:
                    com.bytedance.common.utility.h.c("jsbridge", message);
                    break;

            }

            // Any non-null params yields code 1, whatever the level.
            jsonResult.put("code", 1);
        } else {
            jsonResult.put("code", 0);
        }
    }

    // Navigation requests are accepted but not handled here.
    private void navigateTo(JsMessage msg, JSONObject jsonResult) {
    }
}
