package com.ss.android.ugc.effectmanager.effect.model;

import java.io.File;

/**
 * Stand-in for the effect platform SDK's step from a channel as sent to a channel on this device:
 * each effect's zip is effectDir/id.zip and its unzipped folder effectDir/id.
 */
public class BuildEffectChannelResponse {
    private final String channelId;
    private final String effectDir;

    public BuildEffectChannelResponse(String channelId, String effectDir) {
        this.channelId = channelId;
        this.effectDir = effectDir;
    }

    public EffectChannelResponse buildChannelResponse(EffectChannelModel model) {
        EffectChannelResponse response = new EffectChannelResponse(channelId);
        for (Effect effect : model.getEffects()) {
            effect.setZipPath(effectDir + File.separator + effect.getId() + ".zip");
            effect.setUnzipPath(effectDir + File.separator + effect.getId());
        }
        response.setAllCategoryEffects(model.getEffects());
        return response;
    }
}
