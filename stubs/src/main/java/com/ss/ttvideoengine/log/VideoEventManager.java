package com.ss.ttvideoengine.log;

import org.json.JSONObject;

/**
 * Stand-in for the video engine's event log hub: the app sets one listener, which the engine
 * hands each playback log to. The native engine does not run here, so no logs arrive.
 */
public class VideoEventManager {
    public interface Listener {
        void onEvent(JSONObject log);
    }

    public static final VideoEventManager instance = new VideoEventManager();

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
