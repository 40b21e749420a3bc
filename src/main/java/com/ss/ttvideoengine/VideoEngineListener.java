package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/**
 * What a TTVideoEngine reports while it plays: prepare, first frame, buffering, state changes,
 * completion, and an error once its retries are used up.
 */
public interface VideoEngineListener {
    void onPlaybackStateChanged(TTVideoEngine engine, int playbackState);

    void onLoadStateChanged(TTVideoEngine engine, int loadState);

    void onVideoSizeChanged(TTVideoEngine engine, int width, int height);

    void onBufferingUpdate(TTVideoEngine engine, int percent);

    void onPrepare(TTVideoEngine engine);

    void onPrepared(TTVideoEngine engine);

    void onRenderStart(TTVideoEngine engine);

    void onStreamChanged(TTVideoEngine engine, int type);

    void onCompletion(TTVideoEngine engine);

    /**
     * An error the engine can still retry is not sent here. Error carries no engine, so one
     * listener per engine is what tells errors apart.
     */
    void onError(Error error);

    void onVideoStatusException(int status);
}
