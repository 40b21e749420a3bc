package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response carrying a jewel balance, a new-user flag and an extra string.
 */
public class Jewel extends BaseResponse {

    @SerializedName("data")
    public Entry entry;

    @Override
    public boolean isSuccess() {
        // Success also needs the data object, so a zero error code with no data counts as failure.
        return errNo == 0 && entry != null;
    }

    public boolean isNewUser() {
        return entry != null && entry.is_new_user;
    }

    public long getBalance() {
        // -1 marks a missing entry, which keeps it distinct from a real balance of 0.
        return entry == null ? -1L : entry.balance;
    }

    public static class Entry {

        @SerializedName("balance")
        public long balance;

        @SerializedName("is_new_user")
        public boolean is_new_user;

        @SerializedName("extra")
        public String extra;
    }
}
