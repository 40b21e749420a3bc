/*
 * Supplies default values for an AgentConfig and creates one from them in build.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class AgentConfigBuilder {
    private int maxCount = 3;
    /**
     * Has no default, so build passes null tags unless something assigns this field first.
     */
    private Map<String, Integer> tags;
    private int threshold = 2;
    private int batchSize = 2;
    private int timeoutSeconds = 15;
    public int sampleRate = 2;

    /**
     * Each call makes a new AgentConfig from the builder's current field values.
     */
    public AgentConfig build() {
        return new AgentConfig(this.maxCount, this.tags, this.threshold, this.batchSize, this.timeoutSeconds, this.sampleRate);
    }
}
