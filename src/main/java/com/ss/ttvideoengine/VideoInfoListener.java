package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;

/** Sees the fetched play info first; returning true keeps the engine from going on to play it. */
public interface VideoInfoListener {
    /**
     * Return false to let the engine go on and play this model.
     */
    boolean onFetchedVideoInfo(VideoModel model);
}
