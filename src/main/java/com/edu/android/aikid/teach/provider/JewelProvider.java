/*
 * Fetches the jewel data through a JewelService created once by ServiceFactory inside a lazily
 * built singleton. The request runs on the io scheduler and its result is delivered on the main
 * thread. The callback hears of a success only when the response reports isSuccess. A response
 * that does not report success reaches the callback through neither method.
 */
package com.edu.android.aikid.teach.provider;

import com.edu.android.aikid.teach.entity.Jewel;
import com.edu.android.aikid.teach.provider.apiservice.JewelService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The type Jewel provider.
 */
public class JewelProvider {
  private JewelService jewelService;

  private JewelProvider() {
    jewelService = ServiceFactory.getInstance().create(JewelService.class);
  }

  /**
   * Gets instance.
   *
   * @return the instance
   */
  public static JewelProvider getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Fetch jewel.
   *
   * @param callback the callback
   */
  public void fetchJewel(final ProviderCallback<Jewel> callback) {
    // onSubscribe keeps no Disposable, so the request cannot be cancelled once subscribed.
    jewelService.getJewel().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Jewel>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onSuccess(final Jewel value) {
        // A null callback discards the result; a response that is not successful reaches no
        // callback method.
        if (null != callback && value.isSuccess()) {
          callback.onSuccess(value);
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
   * The holder class is initialized on the first getInstance call, so the service is created only
   * when first needed.
   */
  private static class SingletonHolder {
    private static final JewelProvider INSTANCE = new JewelProvider();
  }
}
