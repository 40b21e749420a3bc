/*
 * Holds an error, an updated flag and a list of url strings as one task result, read through its
 * three getters. It declares no constructor or setter of its own.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

import java.util.List;

public class DownloadUrlsResult extends BaseTaskResult {
    private ExceptionResult error;
    private boolean updated;
    private List<String> urls;

    public ExceptionResult getError() {
        return this.error;
    }

    public boolean getUpdated() {
        return this.updated;
    }

    public List<String> getUrls() {
        return this.urls;
    }
}
