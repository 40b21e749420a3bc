/*
 * Holds six agent settings as plain fields, set either directly or through the all-arguments
 * constructor that AgentConfigBuilder.build calls.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class AgentConfig {
    public int maxCount;
    /**
     * Package-private, unlike the other fields. The constructor stores the given map reference, so
     * a null argument stays null.
     */
    Map<String, Integer> tags;
    public int threshold;
    public int batchSize;
    public int timeoutSeconds;
    public int sampleRate;

    public AgentConfig() {
    }

    public AgentConfig(int maxCount, Map<String, Integer> tags, int threshold, int batchSize, int timeoutSeconds, int sampleRate) {
        this.maxCount = maxCount;
        this.tags = tags;
        this.threshold = threshold;
        this.batchSize = batchSize;
        this.timeoutSeconds = timeoutSeconds;
        this.sampleRate = sampleRate;
    }
}
