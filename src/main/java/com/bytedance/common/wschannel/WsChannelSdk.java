package com.bytedance.common.wschannel;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.j;
import com.bytedance.common.utility.m;
import com.bytedance.common.wschannel.app.OnMessageReceiveListener;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsApi;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.common.wschannel.model.WsComponent;
import com.bytedance.common.wschannel.server.WsChannelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of the websocket channel. init binds the channel service (WsChannelService) and
 * registers the app there (message 0): its ids from the manifest meta-data (WSCHANNEL_APP_ID,
 * WSCHANNEL_APP_KEY, WSCHANNEL_FPID), AppLog's device and install id ("0" while the device has
 * none) and its component {@link WsClientService}, which accepts the frames of the api
 * (SERVICE, METHOD) and hands them and the connection events to the listener. The service also
 * hears when the app goes to the foreground or background (message 2) and the network state
 * (message 3); sendPayload sends a frame (message 5), whose outcome comes back to WsClientService.
 */
public class WsChannelSdk {
    /** The api of the app's frames. */
    public static final int SERVICE = 1;
    public static final int METHOD = 1;

    static OnMessageReceiveListener sListener;
    private static Context sContext;
    private static Messenger sMessenger;
    /**
     * Also serves as the lock for sMessenger and the reset in init.
     */
    private static final List<Message> sPending = new ArrayList<>();
    private static int sStartedActivities;

    public static void init(Application application, OnMessageReceiveListener listener) {
        // A second init clears what was queued for the earlier binding and restarts the activity
        // count at zero.
        synchronized (sPending) {
            sListener = listener;
            sContext = application;
            sMessenger = null;
            sPending.clear();
            sStartedActivities = 0;
        }
        // Until the service connects, every send is queued in order. The registration therefore
        // reaches the service before the first network state.
        Message register = Message.obtain(null, 0);
        register.getData().putParcelable("ws_app", buildApp(application));
        send(register);
        send(Message.obtain(null, 3, networkState(application), 0));
        application.registerActivityLifecycleCallbacks(new AppStateCallbacks());
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                send(Message.obtain(null, 3, networkState(context), 0));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        application.bindService(new Intent(application, WsChannelService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (sPending) {
                    // Flushing inside the lock keeps a concurrent send from overtaking the queued
                    // messages.
                    sMessenger = new Messenger(service);
                    for (Message message : sPending) {
                        deliver(message);
                    }
                    sPending.clear();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (sPending) {
                    // From here on, sends queue again until onServiceConnected runs for a new
                    // connection.
                    sMessenger = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Registers the app again with the ids AppLog has now; the service updates the connection if they changed (message 4). */
    public static void updateApp() {
        // Before init this does nothing.
        if (sContext != null) {
            Message update = Message.obtain(null, 4);
            // The cast holds because init only ever stores an Application.
            update.getData().putParcelable("ws_app", buildApp((Application) sContext));
            send(update);
        }
    }

    /** Sends a frame; its outcome comes back to the app's component unless msg names another. */
    public static void sendPayload(WsChannelMsg msg) {
        if (msg.getReplayToComponentName() == null) {
            // Needs init to have run, since sContext is used to name the app's component.
            msg.setReplayToComponentName(new ComponentName(sContext, WsClientService.class));
        }
        Message message = Message.obtain(null, 5);
        message.getData().putParcelable("payload", msg);
        send(message);
    }

    private static void send(Message message) {
        synchronized (sPending) {
            if (sMessenger == null) {
                sPending.add(message);
            } else {
                deliver(message);
            }
        }
    }

    private static void deliver(Message message) {
        try {
            // A failed send is only logged. The message is not requeued.
            sMessenger.send(message);
        } catch (RemoteException e) {
            h.b("WsChannelSdk", "send failed: " + e);
        }
    }

    private static SsWsApp buildApp(Application application) {
        Bundle meta = new Bundle();
        // Stays 0 if the package info cannot be read.
        int version = 0;
        try {
            PackageManager pm = application.getPackageManager();
            meta = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            version = pm.getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the running package always exists
        }
        // One component with one api, (SERVICE, METHOD). Frames of other apis are not routed to
        // this app.
        List<WsComponent> components = Collections.singletonList(new WsComponent(
                new ComponentName(application, WsClientService.class), Collections.singletonList(new WsApi(SERVICE, METHOD))));
        return new SsWsApp(meta.getInt("WSCHANNEL_APP_ID"), meta.getString("WSCHANNEL_APP_KEY"), meta.getInt("WSCHANNEL_FPID"),
                version, orZero(com.ss.android.common.c.b_2.l()), orZero(com.ss.android.common.c.b_2.h()), "", components);
    }

    private static String orZero(String id) {
        return m.a(id) ? "0" : id;
    }

    /** 2 no network, 3 Wi-Fi, 4 mobile (1, unknown, is not told apart here). */
    private static int networkState(Context context) {
        switch (j.e(context)) {
            case WIFI:
                return 3;
            case MOBILE:
                return 4;
            default:
                return 2;
        }
    }

    /** Foreground (1) when the first activity starts, background (2) when the last one stops. */
    private static class AppStateCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Compares the count before incrementing. Moving from one activity to another starts
            // the new one before the old one stops, so the count stays above zero and nothing is
            // sent.
            if (sStartedActivities++ == 0) {
                send(Message.obtain(null, 2, 1, 0));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements first, so only the stop that brings the count back to zero reports
            // background.
            if (--sStartedActivities == 0) {
                send(Message.obtain(null, 2, 2, 0));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
