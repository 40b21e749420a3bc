/*
 * Gson model for the balance reply, holding the user's remaining score under "data".
 */
package com.edu.android.aikid.mine.pay;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 *  @Description：剩余余额
 */
public class LessonBalance extends BaseResponse {

    @SerializedName("data")
    public RemainGoldData data;

    /**
     * Returns 0 when the reply has no data object, so a missing body reads as a zero balance.
     */
    public int getUserScore() {
        return data == null ? 0 : data.userScore;
    }

    public static class RemainGoldData {
        /**
         * 用户剩余的余额
         */
        @SerializedName("user_score")
        public int userScore;
    }


}
