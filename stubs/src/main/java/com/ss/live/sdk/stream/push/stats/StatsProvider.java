package com.ss.live.sdk.stream.push.stats;

/**
 * Stand-in for the live SDK's source of the stream's current figures.
 */
public interface StatsProvider {
    StreamStats getStats();
}
