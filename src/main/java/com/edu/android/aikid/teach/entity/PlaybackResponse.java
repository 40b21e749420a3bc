/*
 * Response wrapper holding PlaybackData; Gson fills the field from the "data" key by its name.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;

public class PlaybackResponse extends BaseResponse {

  private PlaybackData data;

  public PlaybackData getData() {
    return data;
  }

  public void setData(PlaybackData data) {
    this.data = data;
  }
}
