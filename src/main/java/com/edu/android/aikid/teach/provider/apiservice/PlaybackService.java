/*
 * Declares the Retrofit calls behind PlaybackProvider: a GET that reads a class's playback by
 * class_id and a URL-encoded POST that stores a playback string for the same class_id.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import com.edu.android.aikid.teach.entity.PlaybackResponse;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.Single;

public interface PlaybackService {
    /**
     * The class id is a String here, as a query parameter, whereas the lesson-based services use
     * long ids.
     */
    @GET(value = "/ey/playback/v1/get")
    Single<PlaybackResponse> getPlayback(@Query(value = "class_id") String class_id);

    /**
     * 提交回放上报
     */
    @FormUrlEncoded
    @POST(value = "/ey/playback/v1/post")
    Single<BaseResponse> playbackSubmit(@Field(value = "class_id") String class_id, @Field(value = "playback") String playback);
}
