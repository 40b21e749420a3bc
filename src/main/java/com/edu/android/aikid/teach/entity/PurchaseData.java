/*
 * Reads a purchase status code and a tip string from a response, falling back to defaults when
 * "data" is missing.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class PurchaseData extends BaseResponse {

  /**
   * Purchase status codes; NONPURCHASE is also what getPurchaseStatus returns when no data came
   * back.
   */
  public static final int PURCHASE_STATUS_NONPURCHASE = 0;
  public static final int PURCHASE_STATUS_PURCHASE = 1;


  @SerializedName("data")
  private Data data;

  public PurchaseData() {
  }

  public int getPurchaseStatus() {
    return data != null ? data.purchase_status : PURCHASE_STATUS_NONPURCHASE;
  }

  public String getPurchaseTips() {
    // A missing data object yields an empty string rather than null.
    return data != null ? data.purchase_tips : "";
  }

  private static class Data {

    @SerializedName("purchase_status")
    public int purchase_status;
    @SerializedName("purchase_tips")
    public String purchase_tips;
  }
}
