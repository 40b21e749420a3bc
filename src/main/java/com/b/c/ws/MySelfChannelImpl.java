/*
 * Adapts a native push connection to IWsChannelClient: init builds the PushManager, its connection
 * parameters and a PushObserver registered with the manager's CallbackManager. openConnection
 * fills the parameters from a config map and URL list inside a started e instance, then starts the
 * connection; app, network and send calls go to the manager while it exists. PushObserver turns
 * native payloads and connection states into onMessage and onConnection calls on the client given
 * to init. init must run first, and destroy deletes the manager and nulls it, so most later calls
 * return early.
 */
package com.b.c.ws;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.b.c;
import com.bytedance.common.utility.c.e;
import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类实际对接自己的长连接类
 *
 */
public class MySelfChannelImpl implements c.a_2, IWsChannelClient {
    private WeakReference<Context> mContextRef;
    private PushObserver mPushObserver;
    private PushManager mPushManager;
    private PushManager.ConnectionParams mPushParameters;
    private StringVector mUrlVector;
    private c mHandler;
    private IWsChannelClient mWsChannelClient;
    /**
     * Set while an openConnection attempt runs and cleared in its finally block, so calls made
     * meanwhile are ignored.
     */
    private AtomicBoolean isOpening = new AtomicBoolean(false);
    private static boolean sLibraryLoaded;

    static {
        // Load failure is only recorded, so init can retry through WsChannelDependManager with a
        // Context.
        try {
            System.loadLibrary("PushManager");
            sLibraryLoaded = true;
        } catch (Throwable tr) {
            sLibraryLoaded = false;
        }
    }

    @Override
    public void init(Context ctx, IWsChannelClient client) {

        if (ctx == null) {
            throw new IllegalArgumentException("context is null !!!");
        }

        if (!sLibraryLoaded) {
            WsChannelDependManager.inst().loadLibrary(ctx,"PushManager");
        }
        mContextRef = new WeakReference<>(ctx);
        mWsChannelClient = client;
        mPushObserver = new PushObserver();
        mPushManager = new PushManager();
        mPushParameters = new PushManager.ConnectionParams();
        mUrlVector = new StringVector();
        // Registers the observer that turns native events into onMessage and onConnection calls.
        mPushManager.getCallbackManager().addObserver(mPushObserver);
        mPushManager.setupMode(PushManager.Mode.RunAndKeepAlive);
        mPushManager.enableLogging(WsChannelDependManager.inst().loggerDebug());
        // mHandler stays null on a thread without a Looper, and destroy then tears the manager
        // down at once instead of after a delay.
        if(Looper.myLooper() != null){
            mHandler = new c(Looper.myLooper(),this);
        }
    }

    @Override
    public void destroy() {
        // Stops the connection right away; an exception is printed and teardown continues.
        try {
            mPushManager.stopConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(mHandler != null && mPushManager != null ){
                // With a handler, observer removal and deletion of the manager wait 1000 ms; the
                // runnable rechecks mPushManager because it may already be null by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mPushManager != null ){
                            mPushManager.getCallbackManager().removeObserver(mPushObserver);
                            mPushManager.setupMode(PushManager.Mode.Stop);
                            mPushManager.enableLogging(false);
                            mPushManager.stopConnection();
                            mPushManager.delete();
                            mPushManager = null;
                        }
                    }
                },1000);
            }else if(mPushManager != null ){
                mPushManager.getCallbackManager().removeObserver(mPushObserver);
                mPushManager.setupMode(PushManager.Mode.Stop);
                mPushManager.enableLogging(false);
                mPushManager.stopConnection();
                mPushManager.delete();
                mPushManager = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppStateChanged(int state) {
        if (mPushManager == null) {
            return;
        }
        // Only 1 (foreground) and 2 (background) are mapped; any other value is ignored.
        if (state == 1) {
            mPushManager.appStateChanged(PushManager.AppState.DidEnterForeground);
        } else if (state == 2) {
            mPushManager.appStateChanged(PushManager.AppState.WillEnterBackground);
        }
    }

    @Override
    public void onNetworkStateChanged(int state) {
        if (mPushManager == null) {
            return;
        }

        // Maps 1 to 4 onto the reachability states in order, so 3 becomes ReachableViaWiFi; other
        // values are ignored.
        if (state == 1) {
            mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableUnKnown);
        } else if (state == 2) {
            mPushManager.networkStateChanged(PushManager.ReachabilityState.NotReachable);
        } else if (state == 3) {
            mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableViaWiFi);
        } else if (state == 4) {
            mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableViaWWAN);
        }
    }

    @Override
    public boolean isConnected() {
        if (mPushManager == null) {
            return false;
        }
        return mPushManager.isConnected();
    }

    @Override
    public void openConnection(final Map<String, Object> configMap, final List<String> urls) {
        // A call made while an attempt is running is dropped, not queued, so its config and URLs
        // are never applied.
        if(!isOpening.get()){
            isOpening.getAndSet(true);
            new e("wschannel-openconnection"){
                @Override
                public void run() {
                    super.run();
                    try {
                        // IllegalArgumentException from openConnectionInternal is only printed
                        // here, so callers get no failure signal.
                        openConnectionInternal(configMap,urls);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        isOpening.getAndSet(false);
                    }
                }
            }.start();
        }
    }

    private void openConnectionInternal(Map<String, Object> configMap, List<String> urls){
        // A missing setup object or an empty or null URL list throws before anything is changed.
        if (mPushParameters == null || mPushManager == null || mUrlVector == null || urls == null || urls.size() <= 0) {
            throw new IllegalArgumentException("urls size <= 0 !!!");
        }
        // URLs are stored before configMap is checked, so an empty configMap still leaves the new
        // URL list in the parameters.
        mUrlVector.clear();
        for (String url : urls) {
            mUrlVector.add(url);
        }
        mPushParameters.setUrls(mUrlVector);

        if (configMap == null || configMap.isEmpty()) {
            throw new IllegalArgumentException("configMap is empty !!!");
        }
        try {
            // A missing app_key becomes the string "null" through String.valueOf; wrongly typed
            // entries throw ClassCastException and a missing or non-numeric device_id or iid makes
            // parseLong throw, all turned into IllegalArgumentException by the catch.
            mPushParameters.setAppKey(String.valueOf(configMap.get("app_key")));
            mPushParameters.setFpid((Integer) configMap.get("fpid"));
            mPushParameters.setSdkVersion((Integer) configMap.get("sdk_version"));
            mPushParameters.setPlatform((Integer) configMap.get("platform"));
            mPushParameters.setAppVersion((Integer) configMap.get("app_version"));
            mPushParameters.setAppId((Integer) configMap.get("aid"));
            mPushParameters.setDeviceId(Long.parseLong((String) configMap.get("device_id")));
            mPushParameters.setInstallId(Long.parseLong((String) configMap.get("iid")));
            if (configMap.containsKey("sid")) {
                mPushParameters.setSessionId((String) configMap.get("sid"));
            }
            // Parses extra as key=value pairs joined by &; for "a=1&&b=2&c&d=x=y" only a=1 and b=2
            // are kept, because empty pieces and pieces not splitting into exactly two parts are
            // skipped.
            String extra = (String) configMap.get("extra");
            StringMap customOrderMap = new StringMap();
            if (!TextUtils.isEmpty(extra)) {
                String[] arr = extra.split("&");
                for (String s : arr) {
                    if (!TextUtils.isEmpty(s)) {
                        String[] arr2 = s.split("=");
                        if (arr2.length == 2) {
                            customOrderMap.set(arr2[0], arr2[1]);
                        }
                    }
                }
            }
            mPushParameters.setCustomParams(customOrderMap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IllegalArgumentException("configMap contain err params !!!");
        }

        // Network type is read at connect time; if the Context has been collected,
        // mContextRef.get() returns null and that null is passed on.
        mPushParameters.setNetwork(WsChannelDependManager.inst().getNetworkType(mContextRef.get()));
        mPushManager.startConnection(mPushParameters);
    }



    @Override
    public void stopConnection() {
        if (mPushManager == null) {
            return;
        }
        mPushManager.stopConnection();
    }

    @Override
    public void onParameterChange(Map<String, Object> configMap, List<String> urls) {
        // Unlike openConnection, this runs on the calling thread, ignores isOpening and lets
        // IllegalArgumentException propagate.
        stopConnection();
        openConnectionInternal(configMap, urls);
    }

    @Override
    public boolean sendMessage(byte[] data) {
        if (mPushManager == null) {
            return false;
        }
        return mPushManager.asyncSendBinary(data);
    }

    @Override
    public void onMessage(byte[] data) {
        if (mWsChannelClient != null) {
            mWsChannelClient.onMessage(data);
        }
    }

    @Override
    public void onConnection(JSONObject connectionState) {
        if (mWsChannelClient != null) {
            try {
                // Tags every event with channel_type 1 before forwarding, changing the caller's
                // JSONObject.
                connectionState.put("channel_type",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWsChannelClient.onConnection(connectionState);
        }
    }

    @Override
    public void handleMsg(Message message) {

    }


    /**
     * Inner class, so its callbacks reach this channel's onMessage and onConnection; each override
     * calls super first, which goes to native code through Callee's explicit variant.
     */
    class PushObserver extends Callee {

        @Override
        public void onCallback(CallbackObjectPointerWrapper object) {
            super.onCallback(object);
            // getPtr returns a non-owning CallbackObject, so reading the payload never frees the
            // native object.
            byte[] data = object.getPtr().payload();
            onMessage(data);
        }

        @Override
        public void onConnectionError(ConnectionState state, String url, String error) {
            super.onConnectionError(state, url, error);
            WsChannelDependManager.inst().loggerD("WsChannelService", "state = " + state + " url = " + url + " error = " + error);
            try {
                JSONObject connectionState = new JSONObject();
                // type 0 marks an error event and type 1 a state change; state is the
                // ConnectionState number, 0 to 4, and JSON failures are silently dropped.
                connectionState.put("type", 0);
                connectionState.put("state", state.swigValue());
                connectionState.put("url", url);
                connectionState.put("error", error);
                onConnection(connectionState);
            } catch (Throwable e) {

            }
        }

        @Override
        public void onConnectionStateChanged(ConnectionState state, String url) {
            super.onConnectionStateChanged(state, url);
            WsChannelDependManager.inst().loggerD("WsChannelService", "state = " + state + " url = " + url);
            try {
                JSONObject connectionState = new JSONObject();
                connectionState.put("type", 1);
                connectionState.put("state", state.swigValue());
                connectionState.put("url", url);
                onConnection(connectionState);
            } catch (Throwable e) {

            }
        }
    }

}
