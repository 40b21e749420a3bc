package com.edu.android.common.widget;

import android.net.Uri;

import com.edu.android.common.config.ApiHost;

/**
 * The play-info URL of a video id: the app server's video endpoint, which the video engine's
 * fetcher and the video preloader read the video's streams from.
 */
public class ApiUrlBuilder {
  private static final String PLAY_INFO_PATH = "/ey/video/v1/play_info";

  public static String build(String vid) {
    // The id is query-encoded; for id "v1" the url is the host plus
    // "/ey/video/v1/play_info?video_id=v1".
    return Uri.parse(ApiHost.getHost() + PLAY_INFO_PATH).buildUpon()
        .appendQueryParameter("video_id", vid).build().toString();
  }
}
