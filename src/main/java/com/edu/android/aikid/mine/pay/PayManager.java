/*
 * A singleton wrapping the PayService Retrofit interface. Each method starts one Single request on
 * the io scheduler, delivers the result on the Android main thread, and turns it into a
 * ProviderCallback call. All five methods follow the same rule: a non-null body whose isSuccess()
 * is true goes to onSuccess, a body that is not successful becomes an Exception carrying its
 * message, a null body becomes "response is null", and transport or parse errors are passed
 * through unchanged. With a null callback, the request still runs but its outcome is dropped.
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PayManager {

    private PayService payService;

    private PayManager() {
        // The Retrofit service is created once, here, and shared by all requests.
        payService = ServiceFactory.getInstance().create(PayService.class);
    }

    /**
     * The holder class is initialised on the first getInstance() call, and JVM class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private final static PayManager INSTANCE = new PayManager();
    }

    public static PayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     *获取剩余金币
     */
    public void fetchRemainGold(final ProviderCallback<LessonBalance> callback) {
        // subscribeOn moves the network call off the main thread, and observeOn brings the result
        // back to it, so callbacks may update views directly.
        this.payService.getRemainGoldInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<LessonBalance>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(LessonBalance value) {
                        if (callback != null) {
                            if (value != null) {
                                // A reply that parsed cleanly is still reported as an error unless
                                // the body's isSuccess() is true.
                                if (value.isSuccess()) {
                                    callback.onSuccess(value);
                                } else {
                                    // If the server sent no message, the Exception's message is
                                    // null.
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
     *获取购买记录
     */
    public void fetchBuyRecords(long offset, long count, final ProviderCallback<BuyRecordList> callback) {
        // offset and count go into the query unchanged, with no checks; for example, 20 and 10
        // request "?offset=20&count=10".
        this.payService.getBuyRecord(offset, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BuyRecordList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BuyRecordList value) {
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
     *获取充值记录
     */
    public void fetchOrderRecords(long offset, long count, final ProviderCallback<RechargeRecordList> callback) {

        // Same paging and error rules as fetchBuyRecords, but for the charge history endpoint.
        this.payService.getOrderRecord(offset, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RechargeRecordList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(RechargeRecordList value) {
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
     *获取产品列表
     */
    public void fetchProductList(final ProviderCallback<ProductListResponse> callback) {
        // Takes no parameters; the callback receives the full product list reply.
        this.payService.getProductList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ProductListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ProductListResponse value) {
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
     *根据产品id、支付渠道创建订单
     */
    public void createProductOrder(long productId, String payChannel, final ProviderCallback<CreateOrderResponse> callback) {
        // productId and payChannel are sent as form fields; on success, the callback's data.payUrl
        // holds the returned payment URL.
        this.payService.createProductOrder(productId, payChannel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CreateOrderResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(CreateOrderResponse value) {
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
}
