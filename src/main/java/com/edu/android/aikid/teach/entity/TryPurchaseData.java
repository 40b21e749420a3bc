/*
 * Reports whether a lesson must be bought, its price, the user's balance and whether the user can
 * afford it.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class TryPurchaseData extends BaseResponse {

  @SerializedName("data")
  private Data data;

  public boolean needBuy() {
    // With no data object, the lesson counts as needing purchase.
    return data == null || !data.lesson_purchased;
  }

  public int getLessonPrice() {
    return data != null ? data.lesson_price : 0;
  }

  public int getUserBalance() {
    return data != null ? data.user_balance : 0;
  }

  public boolean canBuy() {
    // A missing data object gives false, just as the price and balance above fall back to 0.
    return data != null ? data.user_affordable : false;
  }

  private static class Data {

    @SerializedName("lesson_price")
    private int lesson_price;

    @SerializedName("lesson_purchased")
    private boolean lesson_purchased;

    @SerializedName("user_balance")
    private int user_balance;

    @SerializedName("user_affordable")
    private boolean user_affordable;
  }
}
