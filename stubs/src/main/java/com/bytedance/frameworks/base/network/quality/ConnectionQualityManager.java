package com.bytedance.frameworks.base.network.quality;

/**
 * Stand-in for the vendor network SDK's bandwidth sampler: it measures nothing here, so the
 * quality stays UNKNOWN.
 */
public class ConnectionQualityManager {
    private static final ConnectionQualityManager INSTANCE = new ConnectionQualityManager();

    public static ConnectionQualityManager getInstance() {
        return INSTANCE;
    }

    public ConnectionQuality getCurrentQuality() {
        return ConnectionQuality.UNKNOWN;
    }
}
