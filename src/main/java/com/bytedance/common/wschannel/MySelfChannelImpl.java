/*
 * Bridges the IWsChannelClient interface to a native PushManager connection from the PushManager
 * JNI library. init must run first. It builds the manager, the connection parameters, the URL
 * vector and an inner observer, and registers that observer so native callbacks reach this object.
 * openConnection fills the parameters from a config map and a URL list and then starts the
 * connection. App state changes, network state changes, sends and stops go to the manager, and
 * each does nothing or returns false while the manager is null. Payloads and connection events
 * from the observer are passed on to the client given to init.
 */
package com.bytedance.common.wschannel;

import android.content.Context;

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.pushmanager.CallbackObjectPointerWrapper;
import com.bytedance.common.wschannel.pushmanager.Callee;
import com.bytedance.common.wschannel.pushmanager.PushManager;
import com.bytedance.common.wschannel.pushmanager.StringVector;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySelfChannelImpl implements IWsChannelClient {

    /**
     * Receives the messages and connection events that this object forwards; when it is null they
     * are dropped.
     */
    private IWsChannelClient mWsChannelClient;

    /**
     * jni lib
     */
    private static boolean sLibraryLoaded;

    static {
        // Runs once when the class loads and catches any Throwable, so the class still loads; init
        // then retries the load through the depend manager's loadLibrary.
        try {
            System.loadLibrary("PushManager");
            sLibraryLoaded = true;
        } catch (Throwable ex) {
            sLibraryLoaded = false;
        }
    }

    /**
     * Held weakly so the channel does not keep the context alive; get() can later return null, and
     * openConnection passes that value to getNetworkType without a check.
     */
    private WeakReference<Context> mContextRef;

    private PushManager mPushManager;
    private PushManager.ConnectionParams mPushParameters;
    private PushObserver mPushObserver;
    /**
     * Reused across connections; openConnection clears it before refilling it.
     */
    private StringVector mUrlVector;

    @Override
    public void init(Context context, IWsChannelClient client) {
        if (context == null) {
            throw new IllegalArgumentException("context is null !!!");
        }
        if (!sLibraryLoaded) {
            WsChannelDependManager.inst().loadLibrary(context, "PushManager");
        }

        mContextRef = new WeakReference<>(context);
        mWsChannelClient = client;
        mPushObserver = new PushObserver();
        mPushManager = new PushManager();
        mPushParameters = new PushManager.ConnectionParams();
        mUrlVector = new StringVector();

        mPushManager.getCallbackManager().addObserver(mPushObserver);
        mPushManager.setupMode(PushManager.Mode.RunAndKeepAlive);
        mPushManager.enableLogging(WsChannelDependManager.inst().loggerDebug());
    }

    @Override
    public void destroy() {
        // Any Throwable from the native teardown is printed and swallowed. Once teardown succeeds,
        // mPushManager is null, so a second destroy does nothing and later calls hit the null
        // guards; openConnection then throws.
        try {
            if (mPushManager != null) {
                // The observer is unregistered first, so it is no longer attached when the native
                // manager is stopped and freed.
                mPushManager.getCallbackManager().removeObserver(mPushObserver);
                mPushManager.setupMode(PushManager.Mode.Stop);
                mPushManager.enableLogging(false);
                mPushManager.stopConnection();
                mPushManager.delete();
                mPushManager = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onAppStateChanged(int state) {
        // Does nothing before init or after destroy; values other than 1 and 2 are ignored.
        if (mPushManager == null) {
            return;
        }
        // 1: foreground, 2: background
        switch (state) {
            case 1:
                mPushManager.appStateChanged(PushManager.AppState.DidEnterForeground);
                break;
            case 2:
                mPushManager.appStateChanged(PushManager.AppState.WillEnterBackground);
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(int state) {
        if (mPushManager == null) {
            return;
        }
        // Values outside 1 to 4 leave the manager's reachability unchanged.
        switch (state) {
            case 1:
                mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableUnKnown);
                break;
            case 2:
                mPushManager.networkStateChanged(PushManager.ReachabilityState.NotReachable);
                break;
            case 3:
                mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableViaWiFi);
                break;
            case 4:
                mPushManager.networkStateChanged(PushManager.ReachabilityState.ReachableViaWWAN);
                break;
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
    public void openConnection(Map<String, Object> params, List<String> urls) {
        // This same exception, with the urls message, is also thrown before init, after destroy,
        // or when urls is null or empty.
        if (mPushParameters == null || mPushManager == null ||
                mUrlVector == null || urls == null || urls.size() <= 0) {
            throw new IllegalArgumentException("urls size <= 0 !!!");
        }
        // Clearing first keeps URLs from an earlier call out of the new list; for example, a call
        // with [a, b] followed by a call with [c] leaves only c.
        mUrlVector.clear();
        for (String url : urls) {
            mUrlVector.add(url);
        }
        // The URLs are stored before the map is checked, so a null or empty map still replaces the
        // previous URL list before it throws.
        mPushParameters.setUrls(mUrlVector);

        if (params == null || params.isEmpty()) {
            throw new IllegalArgumentException("configMap is empty !!!");
        }
        // Any failure here becomes one IllegalArgumentException. A value of the wrong type fails
        // its cast, and device_id and install_id must be decimal strings: "12345" becomes 12345L,
        // while "abc" or a missing key throws NumberFormatException. app_key goes through
        // String.valueOf, so a missing key gives the text "null" and no error.
        try {
            mPushParameters.setAppKey(String.valueOf(params.get("app_key")));
            mPushParameters.setFpid((Integer) params.get("f_pid"));
            mPushParameters.setSdkVersion((Integer) params.get("sdk_version"));
            mPushParameters.setPlatform((Integer) params.get("platform"));
            mPushParameters.setAppVersion((Integer) params.get("app_version"));
            mPushParameters.setAppId((Integer) params.get("app_id"));
            mPushParameters.setDeviceId(Long.parseLong((String) params.get("device_id")));
            mPushParameters.setInstallId(Long.parseLong((String) params.get("install_id")));
            mPushParameters.setSessionId((String) params.get("session_id"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IllegalArgumentException("configMap contain err params !!!");
        }
        // The network type is read from the adapter at the moment of connecting.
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
    public void onParameterChange(Map<String, Object> params, List<String> urls) {
        // Stops first, so if openConnection then throws on bad input, the channel is left
        // disconnected.
        stopConnection();
        openConnection(params, urls);
    }

    @Override
    public boolean sendMessage(byte[] payload) {
        if (mPushManager == null) {
            return false;
        }
        // Returns whatever asyncSendBinary reports; returns false before init or after destroy.
        return mPushManager.asyncSendBinary(payload);
    }

    @Override
    public void onMessage(byte[] payload) {
        // PushObserver calls this for each native message, and the payload goes to the client as
        // it arrives.
        if (mWsChannelClient != null) {
            mWsChannelClient.onMessage(payload);
        }
    }

    @Override
    public void onConnection(JSONObject params) {
        if (mWsChannelClient != null) {
            mWsChannelClient.onConnection(params);
        }
    }

    /**
     * A non-static inner class, so its callbacks reach this channel's onMessage and onConnection.
     * Each override first calls super, which, because this is a subclass of Callee, runs the
     * native base handler.
     */
    class PushObserver extends Callee {
        @Override
        public void onCallback(CallbackObjectPointerWrapper w) {
            super.onCallback(w);
            // Reads the payload through a non-owning CallbackObject view of the native message.
            byte[] bytesMessage = w.getPtr().payload();
            onMessage(bytesMessage);
        }

        @Override
        public void onConnectionError(ConnectionState state, String url, String error) {
            super.onConnectionError(state, url, error);
            WsChannelDependManager.inst().loggerD("WsChannelService",
                    "state = " + state + " url = " + url + " error = " + error);
            // Reported to the client as {type: 0, state, url, error}, where state is the enum's
            // int, e.g. ConnectFailed gives 2. Any Throwable, including one from the client's
            // onConnection, is swallowed, so the native callback returns normally.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 0);
                jsonObject.put("state", state.swigValue());
                jsonObject.put("url", url);
                jsonObject.put("error", error);
                onConnection(jsonObject);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onConnectionStateChanged(ConnectionState state, String url) {
            super.onConnectionStateChanged(state, url);
            WsChannelDependManager.inst().loggerD("WsChannelService",
                    "state = " + state + " url = " + url);
            // Uses the same shape with type 1 and no error field; for example, reaching Connected
            // sends state 4.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 1);
                jsonObject.put("state", state.swigValue());
                jsonObject.put("url", url);
                onConnection(jsonObject);
            } catch (Throwable ignored) {
            }
        }
    }

}
