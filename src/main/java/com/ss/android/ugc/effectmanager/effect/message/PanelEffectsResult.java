/*
 * Holds an error, a list of effects and the name of the panel they belong to as one task result,
 * read through three getters. It declares no constructor or setter of its own.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public class PanelEffectsResult extends BaseTaskResult {
    private ExceptionResult error;
    private List<Effect> effects;
    private String panelName;

    public List<Effect> getEffects() {
        return effects;
    }

    public String getPanelName() {
        return panelName;
    }

    public ExceptionResult getError() {
        return error;
    }
}
