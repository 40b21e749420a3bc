package com.edu.android.common.video;

import com.ss.android.common.analytics.AnalyticsUtils;
import com.ss.ttvideoengine.log.VideoEventManager;

import org.json.JSONObject;

/**
 * Receives the video engine's playback logs and sends each one to the analytics as a
 * "video_playq" event.
 */
public class VideoEventLogListener implements VideoEventManager.Listener {
    @Override
    public void onEvent(JSONObject log) {
        // The engine's log object goes out unchanged as the event's parameters.
        AnalyticsUtils.onEvent("video_playq", log);
    }
}
