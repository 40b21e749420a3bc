/*
 * Gson maps the response's "data" object here; getAvatar returns "" when data is absent, but
 * returns null when data is present without an avatar.
 */
package com.edu.android.aikid.account.model;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class AccountResponse extends BaseResponse {
    @SerializedName("data")
    private AccountData data;

    public String getAvatar() {
        return data != null ? data.avatar : "";
    }

    private static class AccountData {
        @SerializedName("avatar")
        private String avatar;
    }
}
