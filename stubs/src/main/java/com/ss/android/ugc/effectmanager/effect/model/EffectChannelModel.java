package com.ss.android.ugc.effectmanager.effect.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the effect platform SDK's channel as the platform sends it: its version and its
 * effects.
 */
public class EffectChannelModel {
    @SerializedName("version")
    private String version;

    @SerializedName("effects")
    private List<Effect> effects;

    /** A channel is valid with a version and an effect list. */
    public boolean checkValued() {
        return version != null && effects != null;
    }

    public String getVersion() {
        return version;
    }

    public List<Effect> getEffects() {
        return effects;
    }
}
