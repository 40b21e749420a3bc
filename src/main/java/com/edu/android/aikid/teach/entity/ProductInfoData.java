/*
 * Response whose "data" key is a JSON array of products, returned as it is; the list is null if
 * the key was absent.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductInfoData extends BaseResponse {

  @SerializedName("data")
  private List<ProductInfo> data;

  public List<ProductInfo> getProductInfoList() {
    return data;
  }

}
