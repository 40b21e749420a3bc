package com.bytedance.frameworks.base.network.quality;

/**
 * Stand-in for the vendor network SDK's connection quality levels.
 */
public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
