/*
 * Result of scoring a speaking attempt, holding the score, feedback, reward counts and flags as
 * ints.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class PrepareAudioScore extends BaseResponse {

  @SerializedName("data")
  public Data data;

  public boolean isVolumeLow() {
    // True only when data exists and is_volume_low is exactly 1; a missing data object gives
    // false.
    return data != null && data.isVolumeLow == 1;
  }

  public static class Data {

    @SerializedName("score")
    public int score;
    @SerializedName("feedback")
    public int feedback;
    @SerializedName("star_count")
    public int starCount;
    @SerializedName("gem_count")
    public int gemCount;
    @SerializedName("is_volume_low")
    public int isVolumeLow;
    @SerializedName("need_wait")
    public int needWait;
  }
}
