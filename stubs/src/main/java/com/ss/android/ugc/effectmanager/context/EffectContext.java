package com.ss.android.ugc.effectmanager.context;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.LinkSelector;

/**
 * Stand-in for the effect platform SDK's context: the configuration and the choice of host.
 */
public class EffectContext {
    private final EffectConfiguration configuration;
    private final LinkSelector linkSelector;

    public EffectContext(EffectConfiguration configuration, LinkSelector linkSelector) {
        this.configuration = configuration;
        this.linkSelector = linkSelector;
    }

    public EffectConfiguration getEffectConfiguration() {
        return configuration;
    }

    public LinkSelector getLinkSelector() {
        return linkSelector;
    }
}
