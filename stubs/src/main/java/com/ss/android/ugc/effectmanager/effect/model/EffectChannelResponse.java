package com.ss.android.ugc.effectmanager.effect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the effect platform SDK's channel as the app gets it: its effects, with their places
 * on this device; none when the channel could not be loaded.
 */
public class EffectChannelResponse {
    private final String channelId;
    private List<Effect> allCategoryEffects = new ArrayList<>();

    public EffectChannelResponse(String channelId) {
        this.channelId = channelId;
    }

    public List<Effect> getAllCategoryEffects() {
        return allCategoryEffects;
    }

    void setAllCategoryEffects(List<Effect> effects) {
        this.allCategoryEffects = effects;
    }

    @Override
    public String toString() {
        return "channel " + channelId + ", " + allCategoryEffects.size() + " effects";
    }
}
