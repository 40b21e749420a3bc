/*
 * Gson model for the product list reply. Its keys are capitalised ("Name", "Price", "ID"), unlike
 * the other replies, and the annotations must match them exactly.
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListResponse extends BaseResponse {

    @SerializedName("data")
    public List<ProductItem> products;

    public static class ProductItem {
        @SerializedName("Name")
        public String name;

        @SerializedName("Price")
        public int price;

        @SerializedName("ID")
        public long id;
    }
}
