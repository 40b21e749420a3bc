/*
 * Carries one effect and an optional error as a task result. EffectDownloadTask sends it with
 * message 42 before starting and with message 15 for the outcome, keeping the effect even when the
 * error is set.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public class EffectResult extends BaseTaskResult {

    private Effect effect;
    private ExceptionResult error;

    public Effect getEffect() {
        return effect;
    }

    public ExceptionResult getError() {
        return error;
    }

    public EffectResult(Effect effect, ExceptionResult error) {
        this.effect = effect;
        this.error = error;
    }
}
