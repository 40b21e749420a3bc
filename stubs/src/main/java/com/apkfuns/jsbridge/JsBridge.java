package com.apkfuns.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.apkfuns.jsbridge.common.IPromptResult;
import com.apkfuns.jsbridge.common.IWebView;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsStaticModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JsBridge library's bridge (com.apkfuns.jsbridge, which no registry serves; its
 * JsBridgeLog and JsFunction are in the first commit). injectJs gives the page
 * window.&lt;protocol&gt; (JsBridgeConfig) with a function for each @JSBridgeMethod of the loaded
 * modules; a call sends prompt('{"method": name, "args": [...]}'), a function argument as the
 * number of the callback it is kept under. callJsPrompt runs the method with each argument as its
 * parameter takes it (String, JBMap, JBCallback), and a JBCallback answers the page with
 * window.&lt;protocol&gt;.onCallback(number, [arguments]).
 */
public class JsBridge {
    private final Class<? extends JsStaticModule>[] moduleClasses;
    private final Map<String, Method> methods = new LinkedHashMap<>();
    private final Map<String, JsStaticModule> owners = new LinkedHashMap<>();
    private IWebView webView;

    private JsBridge(Class<? extends JsStaticModule>[] moduleClasses) {
        this.moduleClasses = moduleClasses;
    }

    @SafeVarargs
    public static JsBridge loadModule(Class<? extends JsStaticModule>... modules) {
        return new JsBridge(modules);
    }

    /** The page's side of the bridge, run in the page that the web view shows. */
    public void injectJs(IWebView webView) {
        this.webView = webView;
        if (methods.isEmpty()) {
            for (Class<? extends JsStaticModule> moduleClass : moduleClasses) {
                try {
                    JsStaticModule module = moduleClass.newInstance();
                    module.setContext(webView.getContext());
                    for (Method method : moduleClass.getMethods()) {
                        if (method.isAnnotationPresent(JSBridgeMethod.class)) {
                            methods.put(method.getName(), method);
                            owners.put(method.getName(), module);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    JsBridgeLog.logError("cannot load module " + moduleClass.getName(), e);
                }
            }
        }
        StringBuilder script = new StringBuilder("javascript:window.")
                .append(JsBridgeConfig.getSetting().getProtocol())
                .append(" = new function () { var bridge = this; var callbacks = {}; var next = 0;");
        for (final String name : methods.keySet()) {
            script.append(new JsFunction() {
                @Override
                protected String getBody() {
                    return "() { var args = []; for (var i = 0; i < arguments.length; i++) {"
                            + " var arg = arguments[i]; if (typeof arg == 'function') { callbacks[++next] = arg; arg = next; }"
                            + " args.push(arg); }"
                            + " return prompt(JSON.stringify({method: '" + name + "', args: args})); }";
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                protected boolean isFunctionDeclaration() {
                    return false;
                }
            }.toScript());
        }
        script.append("this.onCallback = function (id, args) { if (callbacks[id]) callbacks[id].apply(bridge, args); }; };");
        JsBridgeLog.logDebug("inject " + methods.keySet());
        webView.loadUrl(script.toString());
    }

    /** The page's call, as its prompt() message; answers the prompt with what the method returned. */
    public boolean callJsPrompt(String message, IPromptResult result) {
        JsBridgeLog.logDebug("call " + message);
        Object answer = null;
        boolean called = false;
        try {
            JSONObject call = new JSONObject(message);
            Method method = methods.get(call.optString("method"));
            if (method != null) {
                JSONArray args = call.optJSONArray("args");
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    Object arg = args == null || args.isNull(i) ? null : args.opt(i);
                    if (types[i] == JBMap.class) {
                        values[i] = arg instanceof JSONObject ? new JBMap((JSONObject) arg) : null;
                    } else if (types[i] == JBCallback.class) {
                        values[i] = arg instanceof Number ? new Callback(((Number) arg).intValue()) : null;
                    } else {
                        values[i] = arg == null ? null : String.valueOf(arg);
                    }
                }
                answer = method.invoke(owners.get(method.getName()), values);
                called = true;
            }
        } catch (Exception e) {
            JsBridgeLog.logError("call failed: " + message, e);
        }
        result.confirm(answer == null ? "" : String.valueOf(answer));
        return called;
    }

    public void release() {
        webView = null;
        methods.clear();
        owners.clear();
    }

    /** A function of the page, kept there under its number. */
    private class Callback implements JBCallback {
        private final int id;

        Callback(int id) {
            this.id = id;
        }

        @Override
        public void apply(Object... args) {
            JSONArray list = new JSONArray();
            for (Object arg : args) {
                list.put(arg);
            }
            final String script = "javascript:window." + JsBridgeConfig.getSetting().getProtocol()
                    + ".onCallback(" + id + ", " + list + ")";
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(script);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                answer.run();
            } else {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }
    }
}
