/*
 * Caches connection state for the app: the first isConnected call runs refresh, and later calls
 * return the cached flag until refresh is called again. refresh stores the results of j.c and j.e
 * for the application context and passes both to each registered ConnectionListener on every call,
 * whether or not anything changed.
 */
package com.edu.android.common.network2;

import com.bytedance.common.utility.j;
import com.edu.android.common.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatus {
    private static boolean initialized = false;

    private static boolean connected = true;

    private static j.a_2 info;

    /**
     * Allows duplicates, so a listener added twice is notified twice; adding or removing listeners
     * from inside onConnectionChanged makes the loop in refresh throw
     * ConcurrentModificationException.
     */
    private static List<ConnectionListener> listeners = new ArrayList<>();

    public static boolean isConnected() {
        if (initialized) {
            return connected;
        }

        refresh();
        return connected;
    }

    /** Connected, and not over Wi-Fi (a metered network). */
    public static boolean isCellular() {
        return isConnected() && info != j.a_2.WIFI;
    }

    public static void refresh() {
        if (!initialized) {
            initialized = true;
        }

        // check and notify
        connected = j.c(AppContext.getInstance());
        info = j.e(AppContext.getInstance());

        for (ConnectionListener listener : listeners) {
            listener.onConnectionChanged(connected, info);
        }
    }

    public static void addListener(ConnectionListener connectionListener) {
        listeners.add(connectionListener);
    }

    public static void removeListener(ConnectionListener connectionListener) {
        listeners.remove(connectionListener);
    }

    public static void clearListeners() {
        listeners.clear();
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected, j.a_2 info);
    }
}
