/*
 * Single entry point that loads lecture and homework reports through IReportService and hands them
 * to a ProviderCallback. Each load runs the request on the io scheduler and then switches to the
 * Android main thread. A transport error, a null body, or a body whose isSuccess() is false all go
 * to onFailure; only a successful body reaches onSuccess. The service is created once in the
 * private constructor and shared by both loads.
 */
package com.edu.android.aikid.teach.report.data;

import com.edu.android.aikid.teach.report.model.HomeworkReport;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ReportRepository {

    /**
     * Holder idiom: the JVM initializes Holder, and so builds the single repository, only when
     * getInstance first reads it.
     */
    private static class Holder {
        private static final ReportRepository instance = new ReportRepository();
    }

    private IReportService service;

    private ReportRepository() {
        service = ServiceFactory.getInstance().create(IReportService.class);
    }

    public static final ReportRepository getInstance() {
        return Holder.instance;
    }

    /**
     * Callbacks run on the main thread, so callers may touch views in them; a null callback lets
     * the request run but drops its result.
     */
    public void loadReport(long lessonId, final ProviderCallback<ReportDetail> callback) {
        service.getReport(lessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ReportDetail>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(ReportDetail o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }

                    // A body that parsed but carries a failure status becomes an Exception built
                    // from its message field, so callers receive server-side and network errors
                    // through the same onFailure path.
                    private void handleResponse(ReportDetail response) {
                        if (callback != null) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailure(new Exception(response.message));
                                }
                            } else {
                                callback.onFailure(new Exception("response is null"));
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as loadReport for the homework endpoint; the two observers differ only in their
     * response type.
     */
    public void loadHomeworkReport(long lessonId, final ProviderCallback<HomeworkReport> callback) {
        service.getHomeworkReport(lessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<HomeworkReport>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(HomeworkReport o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }

                    private void handleResponse(HomeworkReport response) {
                        if (callback != null) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailure(new Exception(response.message));
                                }
                            } else {
                                callback.onFailure(new Exception("response is null"));
                            }
                        }
                    }
                });
    }
}
