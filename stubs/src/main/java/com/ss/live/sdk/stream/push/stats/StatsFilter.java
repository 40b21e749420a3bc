package com.ss.live.sdk.stream.push.stats;

import org.json.JSONObject;

/**
 * Stand-in for the live SDK's receiver of the stream log: the host adds its own fields to each
 * entry and sends it on.
 */
public abstract class StatsFilter {
    public abstract void a(JSONObject entry);
}
