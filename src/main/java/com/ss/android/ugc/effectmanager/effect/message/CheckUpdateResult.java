/*
 * Carries the outcome of a channel update check: the panel name, whether an update is reported,
 * and an error. CheckChannelUpdateTask sends it with message 13 and sets updated to false whenever
 * it sets an error.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

public class CheckUpdateResult extends BaseTaskResult {
    private String panelName = "";
    private ExceptionResult error;
    private boolean updated;

    public CheckUpdateResult(String panelName, boolean updated, ExceptionResult error) {
        this.panelName = panelName;
        this.updated = updated;
        this.error = error;
    }

    public ExceptionResult getError() {
        return this.error;
    }

    public boolean getUpdated() {
        return this.updated;
    }
}
