package com.edu.android.common.widget;

import android.net.Uri;

import com.ss.ttvideoengine.DataSource;

import java.util.Map;

/**
 * The video engine's data source for one video id: the play-info URL of ApiUrlBuilder, with the
 * engine's query parameters added.
 */
public class VideoDataSource implements DataSource {

  private String videoId;

  public VideoDataSource() {
  }

  public VideoDataSource(String videoId) {
    this.videoId = videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  @Override
  public String apiForFetcher(Map<String, String> queries, int apiVersion) {
    Uri.Builder builder = Uri.parse(ApiUrlBuilder.build(videoId)).buildUpon();
    // The engine's parameters come after video_id; one with the same key is added again rather
    // than replacing it.
    for (Map.Entry<String, String> query : queries.entrySet()) {
      builder.appendQueryParameter(query.getKey(), query.getValue());
    }
    return builder.build().toString();
  }
}
