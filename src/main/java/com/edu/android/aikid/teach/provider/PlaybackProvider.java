/*
 * Provides process-wide access to class playback data. fetchPlayback and submitPlayback each send
 * a request through the shared PlaybackService, run it on the RxJava io scheduler and handle the
 * result on the Android main thread. Each result becomes a call to the supplied ProviderCallback,
 * either onSuccess or onFailure. A null callback means the result is dropped. The service proxy is
 * created once, when the holder class first builds the singleton, and every later call reuses it.
 */
package com.edu.android.aikid.teach.provider;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.entity.PlaybackResponse;
import com.edu.android.aikid.teach.provider.apiservice.PlaybackService;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlaybackProvider {
    private static final String TAG = "f";

    /**
     * Built in the private constructor and reused by both request methods, so it exists before
     * either can run.
     */
    private PlaybackService playbackService;

    private PlaybackProvider() {
        playbackService = ServiceFactory.getInstance().create(PlaybackService.class);
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this class, and so builds the provider
     * and its service, only when getInstance first touches it. Class loading makes that one-time
     * construction thread-safe without explicit locking.
     */
    private static class PlaybackProviderHolder {
        private static final PlaybackProvider INSTANCE = new PlaybackProvider();
    }

    public static PlaybackProvider getInstance() {
        return PlaybackProviderHolder.INSTANCE;
    }

    /**
     * Requests the playback for classId and passes only the PlaybackData, not the whole response,
     * to the callback. Because observeOn switches to the main thread, the callback may touch UI.
     */
    public void fetchPlayback(String classId, final ProviderCallback<PlaybackData> callback) {
        playbackService.getPlayback(classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PlaybackResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(PlaybackResponse playbackResponse) {
                        handleResult(playbackResponse);
                    }

                    // A success flag alone is not enough: a successful response with null data
                    // still goes to onFailure. A response with isSuccess false becomes an
                    // Exception carrying the server's message, so a message "x" arrives as an
                    // Exception whose message is "x".
                    public void handleResult(PlaybackResponse playbackResponse) {
                        if (callback != null) {
                            if (playbackResponse.isSuccess()) {
                                if (playbackResponse.getData() == null) {
                                    callback.onFailure(new Exception(""));
                                } else {
                                    callback.onSuccess(playbackResponse.getData());
                                }
                            } else {
                                callback.onFailure(new Exception(playbackResponse.message));
                            }
                        }
                    }

                    // Transport and conversion errors bypass handleResult. The original Throwable
                    // is logged and then passed through unwrapped, so callers see the raw cause.
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.e(TAG, "getPlayback onFailure " + throwable.toString());
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }

    /**
     * Posts the playback string for classId. On success the whole BaseResponse, not a data field,
     * reaches the callback; threading matches fetchPlayback.
     */
    public void submitPlayback(String classId, String playback, final ProviderCallback<BaseResponse> callback) {
        playbackService.playbackSubmit(classId, playback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResult(response);
                    }

                    // Unlike the fetch path there is no data check here. Any response whose
                    // isSuccess is true is forwarded as is; otherwise its message becomes the
                    // failure.
                    public void handleResult(BaseResponse response) {
                        com.bytedance.common.utility.h.b(TAG, "submitPlayback onResponse ");
                        if (callback != null) {
                            if (response.isSuccess()) {
                                callback.onSuccess(response);
                            } else {
                                callback.onFailure(new Exception(response.message));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.e(TAG, "submitPlayback onFailure " + throwable.toString());
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }
}
