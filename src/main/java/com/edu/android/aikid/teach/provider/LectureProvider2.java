/*
 * Sends the class lifecycle requests through HaveClassApiService from a lazily created singleton:
 * starting a lecture, finishing a class, reporting exceptions and reporting stream state.
 * startLecture and finishClass hand outcomes to a ResultCallback. On a server-side failure it
 * receives onFailure with the response so its fields can be read. reportException and
 * reportStreamState report nothing back to the caller. Callbacks from startLecture run on the main
 * thread, while finishClass has no observeOn, so its callback runs on an io scheduler thread.
 */
package com.edu.android.aikid.teach.provider;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.teach.entity.LectureStartInfo;
import com.edu.android.aikid.teach.entity.LiveStreamLogBean;
import com.edu.android.aikid.teach.provider.apiservice.HaveClassApiService;
import com.edu.android.common.provider.ResultCallback;
import com.edu.android.common.provider.ServiceFactory;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests for starting and finishing a class and for reporting on it.
 */
public class LectureProvider2 {
  private static final String TAG = "a";
  private HaveClassApiService lectureService;

  private LectureProvider2() {
    lectureService = ServiceFactory.getInstance().create(HaveClassApiService.class);
  }

  public static final LectureProvider2 getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void startLecture(long lectureId, final long courseId, final ResultCallback<LectureStartInfo> callback) {
    String userId = com.ss.android.common.c.b_2.l();
    // Long.parseLong runs before any request is built, so a user id that is not numeric throws
    // NumberFormatException synchronously in the caller's thread.
    lectureService.startLecture(lectureId, Long.parseLong(userId), courseId)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<LectureStartInfo>() {

          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(LectureStartInfo value) {
            h.b(TAG, "startLecture onResponse");
            if (null != callback) {
              // A failed response reaches onFailure together with the response itself; only
              // network errors use onError.
              if (value.isSuccess()) {
                callback.onSuccess(value);
              } else {
                callback.onFailure(new Exception(value.message), value);
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            if (null != callback) {
              callback.onError(e);
            }
          }
        });
  }

  public void reportException(String type, long lectureId, String params) {
    String userId = com.ss.android.common.c.b_2.l();
    // Fire and forget: onSubscribe, onSuccess and onError all do nothing, so the outcome is not
    // observed.
    lectureService.reportException(type, Long.parseLong(userId), lectureId, params)
        .subscribeOn(Schedulers.io())
        .subscribe(new SingleObserver<BaseResponse>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(BaseResponse value) {

          }

          @Override
          public void onError(Throwable e) {

          }
        });
  }

  public void finishClass(long lectureId, String triggerText, final ResultCallback<BaseResponse> callback) {
    String userId = com.ss.android.common.c.b_2.l();
    lectureService.finishClass(lectureId, Long.parseLong(userId), triggerText)
        .subscribeOn(Schedulers.io()).subscribe(new SingleObserver<BaseResponse>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onSuccess(BaseResponse value) {
        if (value.isSuccess()) {
          callback.onSuccess(value);
        } else {
          callback.onFailure(new Exception(value.message), value);
        }
      }

      @Override
      public void onError(Throwable e) {
        // A network error goes to onFailure with a null response, whereas startLecture sends
        // network errors to onError.
        callback.onFailure(e, null);
      }
    });
  }

  public void reportStreamState(LiveStreamLogBean logBean) {
    // Posted to ApiHost.streamStatsUrl rather than the service's default host; the BiConsumer
    // receives either the response or the throwable, and only the throwable is acted on.
    lectureService.streamStateReport(ApiHost.streamStatsUrl, logBean).subscribeOn(Schedulers.io())
        .subscribe(new BiConsumer<BaseResponse, Throwable>() {
          @Override
          public void accept(BaseResponse baseResponse, Throwable throwable) throws Exception {
            if (throwable != null) {
              h.b(TAG, "streamStateReport onError " + throwable.toString());
            }
          }
        });
  }

  private static class SingletonHolder {
    private static final LectureProvider2 INSTANCE = new LectureProvider2();
  }
}
