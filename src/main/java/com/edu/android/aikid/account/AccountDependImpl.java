/*
 * Implements AccountDepend by reading user fields from the AccountSession cache and sending
 * profile changes through UserAccountProvider, with outcomes reported to the caller's
 * UploadCallback. An errNo of 0 counts as success. Any other errNo is forwarded with the server
 * message, and a transport failure is reported as code -1 with the Throwable's message. Logout
 * clears AccountSession before calling mAccountAPI, so the local session is already gone whatever
 * that call returns.
 */
package com.edu.android.aikid.account;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bytedance.common.utility.h;
import com.bytedance.sdk.account.api.e;
import com.edu.android.aikid.account.model.AccountResponse;
import com.edu.android.aikid.account.prefs.AccountSession;
import com.edu.android.aikid.account.provider.UserAccountProvider;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.provider.ProviderCallback;

/**
 * 账户信息
 */
@Keep
public class AccountDependImpl implements AccountDepend {

    private static final String TAG = "AccountDependImpl";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on the first logout and reused after that, so repeated logouts pass the same
     * instance to mAccountAPI.
     */
    private com.bytedance.sdk.account.api.a.a_2<com.bytedance.sdk.account.api.a.c> mCallback;
    protected e mAccountAPI;

    public AccountDependImpl() {
        mAccountAPI = com.bytedance.sdk.account.b.c.a(
                AppContext.getInstance());
    }

    /**
     * 获取userInfo
     */
    @Override
    public void getuserInfo(final UserInfoCallback userInfoCallback) {
        // Delegates entirely to AccountSession.syncUserInfo, which decides when userInfoCallback
        // is invoked.
        AccountSession.syncUserInfo(userInfoCallback);
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        AccountSession.clearAll();
        if (mCallback == null) {
            mCallback = new com.bytedance.sdk.account.api.a.a_2<com.bytedance.sdk.account.api.a.c>() {
                @Override
                public void a(final com.bytedance.sdk.account.api.a.c result) {
                    // A null result is ignored; otherwise the fields b and c are logged under TAG.
                    if (null != result) {
                        h.b(TAG,
                                "error:" + result.b + "-errMsg:"
                                        + result.c);

                    }
                }
            };
        }
        mAccountAPI.a(mCallback);
    }

    /**
     * 上传头像
     *
     * @param callback 上传回调
     */
    @Override
    public void uploadAvatar(String bytePath, final UploadCallback callback) {
        // Resends the cached name and location unchanged along with the new bytePath. On success
        // the callback gets the avatar from the response, and AccountSession is not written here.
        UserAccountProvider.getInstance()
                .updateUserInfo(AccountSession.getName(), bytePath, AccountSession.getLocation(),
                new ProviderCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse result) {
                if (0 == result.errNo) {
                    callback.onUploadSuccess(result.getAvatar());
                } else {
                    callback.onUploadError(result.errNo, result.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onUploadError(-1, t.getMessage());
            }
        });
    }

    @Override
    public void updateUserInfo(String nickname, String avatarUrl, String selfSign,
                               final UploadCallback callback) {
        // TextUtils.equals treats two nulls as equal. When nothing changed, the callback gets
        // success without a server call.
        if (TextUtils.equals(nickname, AccountSession.getName()) &&
                TextUtils.equals(avatarUrl, AccountSession.getAvatar()) &&
                TextUtils.equals(selfSign, AccountSession.getLocation())) {
            // 信息没变化，不调接口
            callback.onUploadSuccess("");
            return;
        }
        // Only an errNo of 0 writes the new values into AccountSession. A rejected update leaves
        // the cache as it was, so a retry with the same values still reaches the server instead of
        // short-circuiting above.
        UserAccountProvider.getInstance().updateUserInfo(nickname, avatarUrl, selfSign,
                new ProviderCallback<AccountResponse>() {
                    @Override
                    public void onSuccess(AccountResponse result) {
                        if (result.errNo == 0) {
                            AccountSession.updateCache(nickname, avatarUrl, selfSign);
                            callback.onUploadSuccess("");
                        } else {
                            callback.onUploadError(result.errNo, result.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        callback.onUploadError(-1, t.getMessage());
                    }
                });
    }

    @Override
    public String getUserAvatar() {
        // Reads the cached value only; no server call is made.
        return AccountSession.getAvatar();
    }
}
