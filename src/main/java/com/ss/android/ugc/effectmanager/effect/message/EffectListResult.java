/*
 * Carries a list of effects and an optional error as one task result. EffectsDownloadTask sends it
 * with message 17. On failure the list still holds every effect whose download did not throw, and
 * the error holds the first exception.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public class EffectListResult extends BaseTaskResult {
    private List<Effect> effects;
    private ExceptionResult error;

    public List<Effect> getEffects() {
        return effects;
    }

    public ExceptionResult getError() {
        return error;
    }

    public EffectListResult(List<Effect> effects, ExceptionResult error) {
        this.effects = effects;
        this.error = error;
    }
}
