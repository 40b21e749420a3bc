/*
 * Sends the class-preparation requests through a PrepareApiService created once by a lazily built
 * singleton. The requests list the preparation items, submit preparation, and upload an audio
 * recording for scoring. Every call subscribes on the io scheduler and observes on the main
 * thread. getPrepareList and uploadAudio map the response into a ProviderCallback: a successful
 * response goes to onSuccess. An unsuccessful one goes to onError with the server message, and a
 * null response goes to onError with response is null. submitPrepare takes no callback, and its
 * outcome goes only to the h calls tagged with TAG.
 */
package com.edu.android.aikid.teach.provider;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.teach.entity.PrepareAudioScore;
import com.edu.android.aikid.teach.entity.PrepareListResponse;
import com.edu.android.aikid.teach.provider.apiservice.PrepareApiService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The type Progress provider.
 */
public class ProgressProvider {
  private static final String TAG = "d";
  private PrepareApiService prepareService;

  private ProgressProvider() {
    prepareService = ServiceFactory.getInstance().create(PrepareApiService.class);

  }

  /**
   * Gets instance.
   *
   * @return the instance
   */
  public static final ProgressProvider getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Gets prepare list.
   *
   * @param lectureId the lecture id
   * @param callback  the callback
   */
  public void getPrepareList(long lectureId, final ProviderCallback<PrepareListResponse> callback) {

    // The callback is invoked on the main thread; a null callback drops the outcome entirely.
    prepareService.getPrepareList(lectureId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<PrepareListResponse>() {

          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(PrepareListResponse value) {
            if (null != callback) {
              if (null != value) {
                if (value.isSuccess()) {
                  callback.onSuccess(value);
                } else {
                  // Server error 2 becomes a PrepareException so callers can separate it with
                  // instanceof; any other error code becomes a plain Exception.
                  if (value.errNo == 2) {
                    callback.onError(new PrepareException(value.message));
                  } else {
                    callback.onError(new Exception(value.message));
                  }

                }
              } else {
                callback.onError(new Exception("response is null"));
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

  /**
   * Submit prepare.
   *
   * @param lectureId the lecture id
   */
  public void submitPrepare(long lectureId) {
    prepareService.prepareSubmit(lectureId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<BaseResponse>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(BaseResponse value) {
            // Only a successful response and a network error reach an h call; an unsuccessful
            // response produces no action.
            if (value.isSuccess()) {
              h.b(TAG, "prepareSubmit success ");
            }
          }

          @Override
          public void onError(Throwable e) {
            h.e(TAG, "prepareSubmit onFailure " + e.toString());

          }

        });
  }

  /**
   * Upload audio.
   *
   * @param lectureId the lecture id
   * @param userId    the user id
   * @param pageId    the page id
   * @param fileName  the file name
   * @param scoreType the score type
   * @param duration  the duration
   * @param audio     the audio
   * @param callback  the callback
   */
  public void uploadAudio(long lectureId, long userId, int pageId, String fileName, int scoreType,
      long duration, com.bytedance.retrofit2.c.e audio,
      final ProviderCallback<PrepareAudioScore> callback) {
    // The arguments are passed through in the order given; the audio parameter's type comes from
    // com.bytedance.retrofit2.c and is not converted here.
    prepareService.uploadAudio(lectureId, userId, pageId, fileName, scoreType, duration, audio)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<PrepareAudioScore>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(final PrepareAudioScore value) {
            if (null != callback) {
              if (null != value) {
                // The score reaches onSuccess only when the response reports isSuccess; otherwise
                // the server message is wrapped in a plain Exception.
                if (value.isSuccess()) {
                  callback.onSuccess(value);
                } else {
                  callback.onError(new Exception(value.message));
                }
              } else {
                callback.onError(new Exception("response is null"));
              }
            }
          }

          @Override
          public void onError(Throwable error) {
            if (null != callback) {
              callback.onError(error);
            }
          }
        });
  }

  /**
   * Checked exception carrying only the server message; it is produced only by getPrepareList for
   * error code 2.
   */
  public static class PrepareException extends Exception {
    public PrepareException(String message) {
      super(message);
    }
  }

  /**
   * Initialized on the first getInstance call, so PrepareApiService is created only then.
   */
  private static class SingletonHolder {
    private static final ProgressProvider INSTANCE = new ProgressProvider();
  }
}
