package com.ss.ttvideoengine.log;

import org.json.JSONObject;

/**
 * The engine's event log hub: each engine's VideoEventLogger hands it the log of one playback,
 * and it hands that on to the one listener the app sets (at start-up). Without a listener the log
 * is dropped.
 */
public class VideoEventManager {
    public interface Listener {
        void onEvent(JSONObject log);
    }

    public static final VideoEventManager instance = new VideoEventManager();

    private Listener listener;

    /**
     * There is only one listener: setting another replaces it, and null stops delivery.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addEvent(JSONObject log) {
        // Read once into a local, so a listener cleared between the check and the call is never
        // invoked as null.
        Listener current = this.listener;
        if (current != null) {
            current.onEvent(log);
        }
    }
}
