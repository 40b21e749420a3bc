package com.ss.live.sdk.stream.push.stats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the live SDK's stream log: between start and stop, each update turns the provider's
 * current figures into one JSON entry for the filter.
 */
public class StatsTracker {
    private final StatsProvider provider;
    private final StatsFilter filter;
    private boolean tracking;

    public StatsTracker(StatsProvider provider, StatsFilter filter) {
        this.provider = provider;
        this.filter = filter;
    }

    public void start() {
        tracking = true;
    }

    public void stop() {
        tracking = false;
    }

    public void update() {
        if (!tracking || filter == null) {
            return;
        }
        StreamStats stats = provider.getStats();
        JSONObject entry = new JSONObject();
        try {
            entry.put("mode", stats.mode)
                    .put("hard_encode", stats.hardEncode)
                    .put("enabled", stats.enabled)
                    .put("url", stats.url)
                    .put("width", stats.width)
                    .put("height", stats.height)
                    .put("bitrate", stats.bitrate)
                    .put("target_bitrate", stats.targetBitrate)
                    .put("profile_level", stats.profileLevel)
                    .put("frame_rate", stats.frameRate)
                    .put("status", stats.status)
                    .put("connect_time", stats.connectTime)
                    .put("message", stats.message)
                    .put("packet_delay", stats.packetDelay)
                    .put("queue_length", stats.queueLength)
                    .put("dropped_frames", stats.droppedFrames);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        filter.a(entry);
    }
}
