package com.edu.android.aikid.teach.entity;

import com.edu.android.common.l.a_2;
import com.google.gson.annotations.SerializedName;

public class RecognitionResponse extends a_2 {

  @SerializedName("data")
  public Data data;

  public static class Data {

    @SerializedName("is_correct")
    public boolean isCorrect;
    public String result;
  }
}
