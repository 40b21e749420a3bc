/*
 * Gson response for a gift notice whose data object carries four display texts, exposed through
 * null-safe getters.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class GiftData extends BaseResponse {

    @SerializedName("data")
    private Data data;

    /**
     * Each getter returns an empty string when the whole data object is absent, but returns null
     * when data is present and only its own key is missing.
     */
    public String getTitle() {
        return data != null ? data.bearTitleText : "";
    }

    public String getAmount() {
        return data != null ? data.giftAmount : "";
    }

    public String getText() {
        return data != null ? data.giftTitleText : "";
    }

    public String getButton() {
        return data != null ? data.closeButtonText : "";
    }

    private static class Data {

        @SerializedName("bear_title_text")
        public String bearTitleText;

        @SerializedName("gift_amount")
        public String giftAmount;

        @SerializedName("gift_title_text")
        public String giftTitleText;

        @SerializedName("close_button_text")
        public String closeButtonText;
    }
}
