package com.ss.android.ugc.effectmanager.effect.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the effect platform SDK's answer to an update check: whether the channel changed
 * since the version the app has.
 */
public class EffectCheckUpdateResponse {
    @SerializedName("updated")
    private boolean updated;

    public boolean isUpdated() {
        return updated;
    }
}
