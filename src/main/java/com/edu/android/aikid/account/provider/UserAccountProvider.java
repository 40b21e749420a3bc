/*
 * Wraps the user network service in one eagerly created singleton and turns its Single results
 * into ProviderCallback calls. Each request subscribes on the io scheduler and observes on the
 * Android main thread, so callbacks arrive on the main thread. Fetching counts a response as
 * success only when it reports isSuccess, while updating hands any non-null response to onSuccess
 * and leaves error codes to the caller. A null callback makes a request run with its result
 * dropped.
 */
package com.edu.android.aikid.account.provider;

import android.text.TextUtils;

import com.bytedance.retrofit2.c.e;
import com.edu.android.aikid.account.model.AccountResponse;
import com.edu.android.aikid.account.model.UserInfoResponse;
import com.edu.android.aikid.account.provider.apiservice.UserService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ServiceFactory;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UserAccountProvider {
    /**
     * Built once when the class loads; the private constructor asks ServiceFactory for the
     * UserService implementation, so every caller shares one service instance.
     */
    private static UserAccountProvider sInstance = new UserAccountProvider();
    private UserService mUserService;

    private UserAccountProvider() {
        mUserService = ServiceFactory.getInstance().create(UserService.class);
    }

    public static UserAccountProvider getInstance() {
        return sInstance;
    }


    /**
     * Three outcomes reach the callback: a null response gives onError("response is null"), a
     * response whose isSuccess is false gives onError carrying the server's message, and anything
     * else gives onSuccess; transport failures arrive through onError unchanged.
     */
    public void fetchUserInfo(final ProviderCallback<UserInfoResponse> callback) {
        mUserService.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    @Override
                    public void onSuccess(Object o) {
                        // The raw SingleObserver receives Object, so the value is cast to the type
                        // the service declares for this call.
                        handleUserInfo((UserInfoResponse) o);
                    }

                    public void handleUserInfo(UserInfoResponse response) {
                        if (callback != null) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onError(new Exception(response.message));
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

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    public void updateUserInfo(String name, String avatorPath, String genderType, final ProviderCallback<AccountResponse> callback) {

        e part = null;
        // A file part is built only for a non-empty path that does not start with that literal
        // prefix and names an existing local file; in every other case part stays null when it is
        // passed to the service.
        if (!TextUtils.isEmpty(avatorPath) && !avatorPath.startsWith("http[s][0-1]://")) {
            File file = new File(avatorPath);
            if (file.exists()) {
                part = new e("jpg", file);
            }
        }
        mUserService.updateUserInfo(name, part, genderType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    @Override
                    public void onSuccess(Object o) {
                        handleUpdateResponse((AccountResponse) o);
                    }

                    // Unlike handleUserInfo, there is no isSuccess check here, so only a null
                    // response becomes an error.
                    public void handleUpdateResponse(AccountResponse response) {
                        if (callback != null) {
                            if (response != null) {
                                // An answer with an error code goes to onSuccess too: the
                                // consumer reads errNo (101: a nickname with a sensitive word).
                                callback.onSuccess(response);
                            } else {
                                callback.onError(new Exception("response is null"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing failures skip handleUpdateResponse and go straight
                        // to the callback's onError.
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

}
