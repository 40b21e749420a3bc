package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/** Told when a failure makes the engine fetch the play info of apiString again. */
public interface VideoURLRouteListener {
    /**
     * apiString is the URL that is fetched again; error is the failure that caused it.
     */
    void onFailed(Error error, String apiString);
}
