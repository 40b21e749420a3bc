package com.edu.android.aikid.teach.entity;

import com.edu.android.common.l.a_2;

public class PlaybackResponse extends a_2 {

  private PlaybackData data;

  public PlaybackData getData() {
    return data;
  }

  public void setData(PlaybackData data) {
    this.data = data;
  }
}
