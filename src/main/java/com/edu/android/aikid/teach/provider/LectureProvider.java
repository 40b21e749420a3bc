/*
 * Wraps the LectureService requests in an eagerly created singleton. Each call runs on the io
 * scheduler and delivers on the main thread through a ProviderCallback. The list methods and
 * getSyllabus map a successful response to onSuccess. An unsuccessful response becomes onError
 * with an Exception carrying the server message, and network failures are passed straight to
 * onError. postLevel forwards whatever response arrives. A null callback silently drops the
 * outcome in every method.
 */
package com.edu.android.aikid.teach.provider;

import com.edu.android.aikid.teach.entity.LectureListData;
import com.edu.android.aikid.teach.entity.LevelListData;
import com.edu.android.aikid.teach.entity.UnitListData;
import com.edu.android.aikid.teach.provider.apiservice.LectureService;
import com.edu.android.aikid.teach.report.model.LectureReport;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests for the lecture, unit and level lists and for the syllabus.
 */
public class LectureProvider {
  private static final String TAG = "c";
  /**
   * Created when the class is loaded rather than on the first getInstance call, unlike the
   * holder-based providers.
   */
  private static LectureProvider instance = new LectureProvider();
  private LectureService lectureService;

  private LectureProvider() {
    lectureService = ServiceFactory.getInstance().create(LectureService.class);
  }

  public static LectureProvider getInstance() {
    return instance;
  }

  /**
   * Gets lecture list.
   *
   * @param levelId  the level id
   * @param callback the callback
   */
  public void getLectureList(String levelId, final ProviderCallback<LectureListData> callback) {
    // Subscribing starts the request at once; the callback always runs on the main thread.
    lectureService.getLectureList(levelId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<LectureListData>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(LectureListData value) {
            if (callback != null && value != null) {
              if (value != null) {
                if (value.isSuccess()) {
                  callback.onSuccess(value);
                } else {
                  // Server error 2002 becomes a LectureLoadException, so a caller can use
                  // instanceof to tell it apart from other failures, which arrive as a plain
                  // Exception.
                  if (value.errNo == 2002) {
                    callback.onError(new LectureLoadException(value.message));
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
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
  }

  /**
   * Gets unit list.
   *
   * @param levelId  the level id
   * @param stageId  the stage id
   * @param callback the callback
   */
  public void getUnitList(String levelId, String stageId,
      final ProviderCallback<UnitListData> callback) {
    lectureService.getUnitList(levelId, stageId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<UnitListData>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(final UnitListData value) {
            // A null response is reported as an Exception with the message response is null rather
            // than being ignored.
            if (callback != null) {
              if (value != null) {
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
          public void onError(Throwable e) {
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
  }

  /**
   * Gets level list.
   *
   * @param callback the callback
   */
  public void getLevelList(final ProviderCallback<LevelListData> callback) {
    // Takes no parameters; the mapping of the response to onSuccess or onError matches
    // getUnitList.
    lectureService.getLevelList().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<LevelListData>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(final LevelListData value) {
            if (callback != null) {
              if (value != null) {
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
          public void onError(Throwable e) {
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
  }

  /**
   * Post level.
   *
   * @param levelId  the level id
   * @param unitId   the unit id
   * @param callback the callback
   */
  public void postLevel(String levelId, String unitId, final ProviderCallback<BaseResponse> callback) {
    lectureService.postLevel(levelId, unitId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<BaseResponse>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          // The response goes to onSuccess without checking isSuccess, so the caller has to
          // inspect it to detect a server-side failure.
          @Override
          public void onSuccess(final BaseResponse value) {
            if (callback != null) {
              callback.onSuccess(value);
            }
          }

          @Override
          public void onError(Throwable e) {
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
  }

  public void getSyllabus(long lecture_id, final ProviderCallback<LectureReport> callback) {
    lectureService.getSyllabus(lecture_id).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<LectureReport>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(LectureReport value) {
            if (callback != null) {
              // Success needs a non-null response that reports isSuccess; otherwise the message is
              // the server's, or not success when the response is null.
              if (value != null && value.isSuccess()) {
                callback.onSuccess(value);
              } else {
                String msg = value != null ? value.message : "not success";
                // Calls this observer's own onError, so a failed response follows the same
                // null-checked path to callback.onError as a network error.
                onError(new Exception(msg));
              }
            }

          }

          @Override
          public void onError(Throwable e) {
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
  }

  /**
   * Checked exception that carries only the server message; it is produced only by getLectureList.
   */
  public static class LectureLoadException extends Exception {
    public LectureLoadException(String message) {
      super(message);
    }
  }
}
