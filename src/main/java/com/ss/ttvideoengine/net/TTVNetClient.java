package com.ss.ttvideoengine.net;

import com.ss.ttvideoengine.utils.Error;

import org.json.JSONObject;

import java.util.Map;

/**
 * The HTTP client that the app hands the engine (setNetworkClient): a GET of a URL whose answer
 * is a JSON object. The listener gets either the object or an error, on any thread.
 */
public abstract class TTVNetClient {
    public interface CompletionListener {
        /**
         * VideoInfoFetcher posts this back to the main thread before acting on it.
         */
        void onCompletion(JSONObject json, Error error);
    }

    public abstract void startTask(String url, Map<String, String> headers, CompletionListener listener);

    public abstract void startTask(String url, CompletionListener listener);

    /**
     * Takes no task, so it stops whatever this client has running.
     */
    public abstract void cancel();
}
