/*
 * Result of an answer check: whether the reply was correct, plus the result text.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class RecognitionResponse extends BaseResponse {

  @SerializedName("data")
  public Data data;

  public static class Data {

    @SerializedName("is_correct")
    public boolean isCorrect;
    /**
     * This field has no annotation, so Gson matches the key "result" by the field name.
     */
    public String result;
  }
}
