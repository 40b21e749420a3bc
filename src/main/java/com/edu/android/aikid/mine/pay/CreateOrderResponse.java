/*
 * Gson model for the order creation reply, where "data.url" becomes payUrl.
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CreateOrderResponse extends BaseResponse {
    @SerializedName("data")
    public OrderData data;

    public static class OrderData {
        @SerializedName("url")
        public String payUrl;
    }
}
