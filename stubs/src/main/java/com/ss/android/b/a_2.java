package com.ss.android.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's settings-update registry: a(listener) registers a listener for
 * settings updates. There is no vendor settings server here, so no update is ever announced.
 */
public class a_2 {
    public interface a_3 {
        void a(boolean fromFile);

        void a(boolean useFile, boolean forceUpdate);

        void a(String update, String currentVersion);
    }

    private static final List<a_3> listeners = new ArrayList<>();

    public static synchronized void a(a_3 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
