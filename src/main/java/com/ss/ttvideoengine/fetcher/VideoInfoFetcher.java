package com.ss.ttvideoengine.fetcher;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.net.TTVNetClient;
import com.ss.ttvideoengine.utils.Error;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the play info of a video through the app's network client and builds its VideoModel.
 * The answer is the app server's envelope: err_no 0 with the play info as "data" (see VideoRef);
 * any other err_no is a request the server refuses (-9990, which the engine does not retry). A
 * failed request is tried once more (onRetry) before it is reported. Results come on the main
 * thread; after cancel() none comes.
 */
public class VideoInfoFetcher {
    public interface FetcherListener {
        void onCompletion(VideoModel model, Error error);

        void onRetry(Error error);

        void onStatusException(int status);

        void onLog(String msg);
    }

    /**
     * One retry means a request is sent at most twice before onCompletion gets the error.
     */
    private static final int MAX_RETRY_COUNT = 1;

    private final TTVNetClient netClient;
    /**
     * The net client answers on any thread; posting through this handler keeps every listener call
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FetcherListener listener;
    private int playType;
    private String api;
    private String authorization;
    private int retryCount;
    private boolean running;

    public VideoInfoFetcher(TTVNetClient netClient) {
        this.netClient = netClient;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setListener(FetcherListener listener) {
        this.listener = listener;
    }

    public void fetchInfo(String api, String authorization) {
        this.api = api;
        this.authorization = authorization;
        // Resets the allowance so that each fetchInfo gets its own retry.
        this.retryCount = 0;
        this.running = true;
        request();
    }

    public void cancel() {
        if (!this.running) {
            return;
        }
        // Cleared first, so an answer already posted to the main thread is dropped in onAnswer and
        // no result follows cancel().
        this.running = false;
        this.netClient.cancel();
        if (this.listener != null) {
            this.listener.onLog("fetcher cancelled");
        }
    }

    private void request() {
        Map<String, String> headers = new HashMap<String, String>();
        // An empty authorization counts as none, and then no header is sent.
        if (!TextUtils.isEmpty(this.authorization)) {
            headers.put("Authorization", this.authorization);
        }
        this.netClient.startTask(this.api, headers, new TTVNetClient.CompletionListener() {
            @Override
            public void onCompletion(final JSONObject json, final Error error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(json, error);
                    }
                });
            }
        });
    }

    private void onAnswer(JSONObject json, Error error) {
        // Drops answers that come after cancel() or after a final result, and all answers when no
        // listener is set.
        if (!this.running || this.listener == null) {
            return;
        }
        if (error != null || json == null) {
            // No error but no JSON still counts as a failure, with code -9994 and the text "no
            // answer".
            Error fetchError = new Error(Error.FETCHING_INFO, error == null ? -9994 : error.code, error == null ? "no answer" : error.description);
            if (this.retryCount < MAX_RETRY_COUNT) {
                this.retryCount++;
                this.listener.onRetry(fetchError);
                request();
                return;
            }
            // Cleared before reporting, so any answer that comes later is ignored.
            this.running = false;
            this.listener.onCompletion(null, fetchError);
            return;
        }
        // An answer that arrived ends the fetch, so a refusal by the server is never retried here.
        this.running = false;
        JSONObject data = json.optJSONObject("data");
        // A missing err_no reads as -1 and fails; err_no 0 without a data object fails as well.
        if (json.optInt("err_no", -1) != 0 || data == null) {
            // The code is -9990. The server's err_no becomes internalCode and its message the
            // description.
            this.listener.onCompletion(null, new Error(Error.FETCHING_INFO, -9990, json.optInt("err_no", -1), json.optString("message")));
            return;
        }
        this.listener.onCompletion(new VideoModel(data), null);
    }
}
