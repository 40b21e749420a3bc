/*
 * Gson model for the consumption history reply: the "data" array maps to records, and each item
 * carries the coins spent, the usage scene and a created_at string.
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyRecordList extends BaseResponse {

    /**
     * 消费记录
     */
    @SerializedName("data")
    public List<BuyRecordItem> records;

    @Override
    public String toString() {
        // Reports only the record count, using 0 when the list is null, so logging it never
        // throws.
        return "[buy record item ] " + (records == null ? 0 : records.size());
    }

    public static class BuyRecordItem {
        /**
         * 消费金币
         */
        @SerializedName("score")
        public int score;
        /**
         * 使用场景
         */
        @SerializedName("usage")
        public String usage;

        /**
         * 消费时间
         */
        @SerializedName("created_at")
        public String createdAt;
    }
}
