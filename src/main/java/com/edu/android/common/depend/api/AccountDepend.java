/*
 * Account operations that report results through callbacks instead of return values: avatar upload
 * and profile update answer through UploadCallback, the profile fetch through UserInfoCallback,
 * and only getUserAvatar returns a value directly.
 */
package com.edu.android.common.depend.api;

import com.edu.android.common.response.BaseResponse;

public interface AccountDepend {

    interface UploadCallback {
        void onUploadSuccess(String url);

        void onUploadError(int errorCode, String errorMsg);
    }

    public interface UserInfoCallback {
        void onUserInfo(boolean success, boolean isAvatarExits, BaseResponse response);
    }

    void updateUserInfo(String avatarUrl, String Devicename, String nickname, UploadCallback callback);

    void uploadAvatar(String uri, UploadCallback callback);

    void getuserInfo(UserInfoCallback callback);

    void logout();

    String getUserAvatar();
}
