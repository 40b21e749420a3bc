/*
 * Fronts the gift-message and lesson purchase endpoints as a singleton. Each of its three methods
 * calls the matching PurchaseService endpoint on the RxJava io scheduler and handles the outcome
 * on the Android main thread. All three check the response the same way: a null response or an
 * isSuccess of false becomes an Exception for onFailure, and a successful response is passed whole
 * to onSuccess. Network errors reach onFailure unchanged. A null callback turns any method into
 * fire-and-forget, and the service is created once with the singleton and shared by all calls.
 */
package com.edu.android.aikid.teach.provider;

import com.edu.android.aikid.teach.entity.GiftData;
import com.edu.android.aikid.teach.entity.PurchaseData;
import com.edu.android.aikid.teach.entity.TryPurchaseData;
import com.edu.android.aikid.teach.provider.apiservice.PurchaseService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PurchaseProvider {

    /**
     * Retrofit proxy created in the private constructor, so it is ready before any request method
     * runs.
     */
    private PurchaseService purchaseService;

    private PurchaseProvider() {
        purchaseService = ServiceFactory.getInstance().create(PurchaseService.class);
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance loads this class, which the JVM
     * does once and thread-safely.
     */
    private static class PurchaseProviderHolder {
        private static final PurchaseProvider INSTANCE = new PurchaseProvider();
    }

    public static final PurchaseProvider getInstance() {
        return PurchaseProviderHolder.INSTANCE;
    }

    /**
     * GiftData carries its own success flag and message, so the same object serves as both the
     * status and the result handed to the callback.
     */
    public void requestGiftMessage(final ProviderCallback<GiftData> callback) {
        purchaseService.getGiftMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<GiftData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(GiftData giftData) {
                        handleResult(giftData);
                    }

                    // The null check comes before isSuccess, so isSuccess is never called on a
                    // null response. For example, a GiftData with isSuccess false and message "x"
                    // reaches onFailure as an Exception whose message is "x".
                    public void handleResult(GiftData giftData) {
                        if (callback != null) {
                            if (giftData != null) {
                                if (giftData.isSuccess()) {
                                    callback.onSuccess(giftData);
                                } else {
                                    callback.onFailure(new Exception(giftData.message));
                                }
                            } else {
                                callback.onFailure(new Exception("response is null"));
                            }
                        }
                    }

                    // Errors are forwarded as the original Throwable and, unlike in
                    // PlaybackProvider, are not logged here.
                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }

    /**
     * Sends lessonId and teacherID to the purchase endpoint. The whole PurchaseData is handed on,
     * so the caller can read its own fields.
     */
    public void purchase(long lessonId, long teacherID, final ProviderCallback<PurchaseData> callback) {
        purchaseService.Purchase(lessonId, teacherID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PurchaseData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        handleResult(purchaseData);
                    }

                    // Same order as the gift path: the null check first, then isSuccess, with the
                    // server message used for a rejected purchase.
                    public void handleResult(PurchaseData purchaseData) {
                        if (callback != null) {
                            if (purchaseData != null) {
                                if (purchaseData.isSuccess()) {
                                    callback.onSuccess(purchaseData);
                                } else {
                                    callback.onFailure(new Exception(purchaseData.message));
                                }
                            } else {
                                callback.onFailure(new Exception("response is null"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }

    /**
     * Same two ids and the same result handling as purchase; only the endpoint and the result type
     * differ.
     */
    public void tryPurchase(long lessonId, long teacherID, final ProviderCallback<TryPurchaseData> callback) {
        purchaseService.TryPurchase(lessonId, teacherID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TryPurchaseData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onSuccess(TryPurchaseData purchaseData) {
                        handleResult(purchaseData);
                    }

                    public void handleResult(TryPurchaseData purchaseData) {
                        if (callback != null) {
                            if (purchaseData != null) {
                                if (purchaseData.isSuccess()) {
                                    callback.onSuccess(purchaseData);
                                } else {
                                    callback.onFailure(new Exception(purchaseData.message));
                                }
                            } else {
                                callback.onFailure(new Exception("response is null"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }
}
