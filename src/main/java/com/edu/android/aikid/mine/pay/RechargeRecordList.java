/*
 * Gson model for the recharge history reply: the "data" array maps to records, each holding the
 * time, the coins added and the recharge type.
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RechargeRecordList extends BaseResponse {

    /**
     *充值记录
     */
    @SerializedName("data")
    public List<RechargeRecordItem> records;

    @Override
    public String toString() {
        // Reports only the record count, using 0 when the list is null.
        return "[OrderRecordInfo item size ] " + (records == null ? 0 : records.size());
    }

    public static class RechargeRecordItem {


        /**
         * 充值时间
         */
        @SerializedName("created_at")
        public String createdAt;

        /**
         *充值金币
         */
        @SerializedName("score")
        public int score;

        /**
         * 充值类型
         */
        @SerializedName("type")
        public String type;
    }
}
