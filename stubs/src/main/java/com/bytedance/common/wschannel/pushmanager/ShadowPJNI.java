/*
 * Every native object is a value in one shared handle table, and handles count up from 1, so 0 can
 * stand for none, as getCallbackManager returns for an unknown manager. The setters fill a Params
 * entry. startConnection first stops any open socket, which reports state 3, and then connects
 * from the first url. Each listener callback acts only while its socket is still the manager's
 * current one and the manager is still in the table, so late callbacks from a stopped or reset
 * socket are ignored. onFailure moves to the next url and reconnects until the list runs out, and
 * text frames are delivered as their UTF-8 bytes.
 */
package com.bytedance.common.wschannel.pushmanager;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Stand-in for the native long connection, libPushManager (with {@link ShadowCallbackJNI}): the
 * host loads it as a Robolectric shadow of the JNI entry points in {@link PJNI}, which it lists in
 * robolectric.properties. Native objects are entries of a handle table. A PushManager connects,
 * on startConnection, to its first frontier url (then the next on failure) as a websocket
 * (OkHttp), with the app's ids as the query; it hands each frame it receives to the observers of
 * its callback manager and reports its states as the native one does (1 connecting, 4 connected,
 * 2 failed with the error, 3 closed); asyncSendBinary sends a frame while connected.
 */
@Implements(className = "com.bytedance.common.wschannel.pushmanager.PJNI", isInAndroidSdk = false)
public class ShadowPJNI {
    private static final String TAG = "PushManager";
    static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final OkHttpClient client = new OkHttpClient();

    /** A native PushManager: its callback manager, parameters and websocket. */
    static class Manager {
        final long callbackManager = put(new CopyOnWriteArrayList<Long>());
        boolean logging;
        Params params;
        int urlIndex;
        WebSocket socket;
        volatile int state;
    }

    /** A native ConnectionParams. */
    static class Params {
        List<String> urls = new ArrayList<>();
        String appKey = "";
        String sessionId = "";
        int appId;
        int fpid;
        int sdkVersion;
        int appVersion;
        int platform;
        int network;
        long deviceId;
        long installId;
    }

    static long put(Object object) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) objects.get(handle);
    }

    /** The end of the process that loaded the library: every connection closes, every object goes. */
    public static void reset() {
        List<Object> all = new ArrayList<>(objects.values());
        objects.clear();
        for (Object object : all) {
            if (object instanceof Manager && ((Manager) object).socket != null) {
                ((Manager) object).socket.cancel();
            }
        }
    }

    @Implementation
    protected static void swig_module_init() {
    }

    @Implementation
    protected static long new_PushManager__SWIG_0(boolean debug) {
        Manager manager = new Manager();
        manager.logging = debug;
        return put(manager);
    }

    @Implementation
    protected static long new_PushManager__SWIG_1() {
        return put(new Manager());
    }

    @Implementation
    protected static void delete_PushManager(long ptr) {
        PushManager_stopConnection(ptr, null);
        objects.remove(ptr);
    }

    @Implementation
    protected static void PushManager_setupMode(long ptr, PushManager self, int mode) {
        log(get(ptr), "mode " + PushManager.Mode.swigToEnum(mode));
    }

    @Implementation
    protected static void PushManager_enableLogging(long ptr, PushManager self, boolean enable) {
        Manager manager = get(ptr);
        if (manager != null) {
            manager.logging = enable;
        }
    }

    @Implementation
    protected static long PushManager_getCallbackManager(long ptr, PushManager self) {
        Manager manager = get(ptr);
        return manager == null ? 0 : manager.callbackManager;
    }

    @Implementation
    protected static void PushManager_startConnection(long ptr, PushManager self, long paramsPtr, PushManager.ConnectionParams params) {
        Manager manager = get(ptr);
        Params given = get(paramsPtr);
        if (manager == null || given == null) {
            return;
        }
        PushManager_stopConnection(ptr, self);
        synchronized (manager) {
            manager.params = given;
            manager.urlIndex = 0;
        }
        connect(manager);
    }

    @Implementation
    protected static void PushManager_stopConnection(long ptr, PushManager self) {
        Manager manager = get(ptr);
        if (manager == null) {
            return;
        }
        WebSocket socket;
        synchronized (manager) {
            socket = manager.socket;
            manager.socket = null;
        }
        if (socket != null) {
            socket.close(1000, "stop");
            report(manager, 3, socket.request().url().toString(), null);
        }
    }

    @Implementation
    protected static boolean PushManager_isConnected(long ptr, PushManager self) {
        Manager manager = get(ptr);
        return manager != null && manager.state == 4;
    }

    @Implementation
    protected static void PushManager_appStateChanged(long ptr, PushManager self, int state) {
        log(get(ptr), "app state " + PushManager.AppState.swigToEnum(state));
    }

    @Implementation
    protected static void PushManager_networkStateChanged(long ptr, PushManager self, int state) {
        log(get(ptr), "network state " + PushManager.ReachabilityState.swigToEnum(state));
    }

    @Implementation
    protected static boolean PushManager_asyncSendBinary(long ptr, PushManager self, byte[] data) {
        Manager manager = get(ptr);
        WebSocket socket = manager == null ? null : manager.socket;
        return socket != null && manager.state == 4 && socket.send(ByteString.of(data));
    }

    @Implementation
    protected static long new_PushManager_ConnectionParams() {
        return put(new Params());
    }

    @Implementation
    protected static void delete_PushManager_ConnectionParams(long ptr) {
        objects.remove(ptr);
    }

    @Implementation
    protected static void PushManager_ConnectionParams_urls_set(long ptr, PushManager.ConnectionParams self, long vectorPtr, StringVector vector) {
        List<String> urls = get(vectorPtr);
        ((Params) get(ptr)).urls = new ArrayList<>(urls);
    }

    @Implementation
    protected static void PushManager_ConnectionParams_appKey_set(long ptr, PushManager.ConnectionParams self, String value) {
        ((Params) get(ptr)).appKey = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_appId_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).appId = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_deviceId_set(long ptr, PushManager.ConnectionParams self, long value) {
        ((Params) get(ptr)).deviceId = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_fpid_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).fpid = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_sdkVersion_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).sdkVersion = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_appVersion_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).appVersion = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_installId_set(long ptr, PushManager.ConnectionParams self, long value) {
        ((Params) get(ptr)).installId = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_sessionId_set(long ptr, PushManager.ConnectionParams self, String value) {
        ((Params) get(ptr)).sessionId = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_platform_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).platform = value;
    }

    @Implementation
    protected static void PushManager_ConnectionParams_network_set(long ptr, PushManager.ConnectionParams self, int value) {
        ((Params) get(ptr)).network = value;
    }

    @Implementation
    protected static long new_StringVector__SWIG_0() {
        return put(new ArrayList<String>());
    }

    @Implementation
    protected static void StringVector_clear(long ptr, StringVector self) {
        ((List<?>) get(ptr)).clear();
    }

    @Implementation
    protected static void StringVector_add(long ptr, StringVector self, String value) {
        ShadowPJNI.<List<String>>get(ptr).add(value);
    }

    @Implementation
    protected static void delete_StringVector(long ptr) {
        objects.remove(ptr);
    }

    /** Opens the websocket to the manager's current url, reporting "connecting". */
    private static void connect(final Manager manager) {
        String url;
        synchronized (manager) {
            if (manager.urlIndex >= manager.params.urls.size()) {
                return;
            }
            url = withQuery(manager.params.urls.get(manager.urlIndex), manager.params);
            manager.state = 1;
        }
        report(manager, 1, url, null);
        // the socket is set before any of its callbacks can ask whether it is the current one
        synchronized (manager) {
            manager.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    if (current(manager, webSocket)) {
                        manager.state = 4;
                        report(manager, 4, webSocket.request().url().toString(), null);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    if (current(manager, webSocket)) {
                        ShadowCallbackJNI.deliver(manager, bytes.toByteArray());
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    onMessage(webSocket, ByteString.encodeUtf8(text));
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    if (current(manager, webSocket)) {
                        manager.state = 3;
                        report(manager, 3, webSocket.request().url().toString(), null);
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    if (!current(manager, webSocket)) {
                        return;
                    }
                    boolean next;
                    synchronized (manager) {
                        next = ++manager.urlIndex < manager.params.urls.size();
                    }
                    manager.state = 2;
                    report(manager, 2, webSocket.request().url().toString(), String.valueOf(t));
                    if (next) {
                        connect(manager);
                    }
                }
            });
        }
    }

    private static boolean current(Manager manager, WebSocket socket) {
        synchronized (manager) {
            return manager.socket == socket && objects.containsValue(manager);
        }
    }

    /** A state change (error null) or an error to every observer of the manager's callbacks. */
    private static void report(Manager manager, int state, String url, String error) {
        log(manager, "state " + state + " " + url + (error == null ? "" : " " + error));
        List<Long> observers = get(manager.callbackManager);
        if (observers == null) {
            return;
        }
        for (long callee : observers) {
            Callee target = ShadowCallbackJNI.director(callee);
            if (target == null) {
                continue;
            }
            if (error == null) {
                CallbackJNI.SwigDirector_Callee_onConnectionStateChanged(target, state, url);
            } else {
                CallbackJNI.SwigDirector_Callee_onConnectionError(target, state, url, error);
            }
        }
    }

    private static String withQuery(String url, Params params) {
        try {
            return url + (url.contains("?") ? "&" : "?") + "aid=" + params.appId + "&fpid=" + params.fpid
                    + "&device_id=" + params.deviceId + "&iid=" + params.installId
                    + "&app_key=" + URLEncoder.encode(params.appKey, StandardCharsets.UTF_8.name())
                    + "&version_code=" + params.appVersion + "&sdk_version=" + params.sdkVersion
                    + "&platform=" + params.platform + "&ne=" + params.network;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(Manager manager, String msg) {
        if (manager != null && manager.logging) {
            Log.d(TAG, msg);
        }
    }
}
