package com.edu.android.aikid.account.provider;

import android.text.TextUtils;

import com.bytedance.retrofit2.c.e;
import com.edu.android.aikid.account.model.AccountResponse;
import com.edu.android.aikid.account.model.UserInfoResponse;
import com.edu.android.aikid.account.provider.apiservice.UserService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ProviderManager;

import io.reactivex.b.b_2;
import io.reactivex.w;

import java.io.File;

/**
 * Eagerly created process-wide singleton. The UserService is looked up once in the private
 * constructor and shared by every call.
 */
public class UserAccountProvider {
    private static UserAccountProvider sInstance = new UserAccountProvider();
    private UserService mUserService;

    private UserAccountProvider() {
        mUserService = ProviderManager.getInstance().getService(UserService.class);
    }

    public static UserAccountProvider getInstance() {
        return sInstance;
    }


    /**
     * Fetches the current user's info. A null callback is allowed, and the result is then dropped.
     * A null response, or one whose isSuccess is false, reaches onError as an Exception carrying
     * response.message or "response is null".
     */
    public void fetchUserInfo(final ProviderCallback<UserInfoResponse> callback) {
        mUserService.getUserInfo()
                .b(io.reactivex.h.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new w() {

                    @Override
                    public void d_(Object o) {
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
                    public void a(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    // The subscription handle is not stored, so nothing here cancels a request in
                    // flight.
                    @Override
                    public void a(b_2 disposable) {
                    }
                });
    }

    /**
     * genderType is sent as the multipart part named "location" in UserService. The avatar part is
     * attached only when avatorPath is non-empty, does not start with the literal prefix below,
     * and names an existing file. Otherwise part stays null and the update goes out without an
     * image.
     */
    public void updateUserInfo(String name, String avatorPath, String genderType, final ProviderCallback<AccountResponse> callback) {

        e part = null;
        if (!TextUtils.isEmpty(avatorPath) && !avatorPath.startsWith("http[s][0-1]://")) {
            File file = new File(avatorPath);
            // A missing file is skipped silently rather than failing the whole update.
            if (file.exists()) {
                part = new e("jpg", file);
            }
        }
        mUserService.updateUserInfo(name, part, genderType)
                .b(io.reactivex.h.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new w() {

                    @Override
                    public void d_(Object o) {
                        handleUpdateResponse((AccountResponse) o);
                    }

                    public void handleUpdateResponse(AccountResponse response) {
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
                    public void a(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void a(b_2 disposable) {
                    }
                });
    }

}
