/*
 * Holds an error and a map of string extras as one task result, read through two getters. It
 * declares no constructor or setter of its own.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

import java.util.HashMap;

public class ExtrasResult extends BaseTaskResult {
    private ExceptionResult error;
    private HashMap<String, String> extras;

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public ExceptionResult getError() {
        return error;
    }
}
