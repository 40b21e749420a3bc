/*
 * Declares Retrofit calls for a lesson's preview exercises: listing them, committing the preview,
 * and a multipart upload that sends one audio segment with its quiz, part and record ids and
 * returns a PrepareAudioScore.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import com.bytedance.retrofit2.c.e;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import com.edu.android.aikid.teach.entity.PrepareAudioScore;
import com.edu.android.aikid.teach.entity.PrepareListResponse;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.Single;

/**
 * The upload sends every value, numbers included, as its own multipart part. Callers send one
 * segment per call, with partId as the segment index and the same recordId across calls.
 */
public interface PrepareApiService {

    /**
     * Here the lesson id is a query parameter; the commit sends it as a form field and the upload
     * sends it as a multipart part.
     */
    @GET(value = "/data-edu/prepare/list/")
    Single<PrepareListResponse> getPrepareList(@Query(value = "lesson_id") long lessonId);

    /**
     * 提交预习
     */
    @FormUrlEncoded
    @POST(value = "/data-edu/prepare/commit/")
    Single<BaseResponse> prepareSubmit(@Field(value = "lesson_id") long lessonId);

    /**
     * 上传音频，拿取评分
     *
     * @param uid        课程id
     * @param quzId      习题id
     * @param partId     第几段音频 index
     * @param audio      音频
     * @return 音频评分
     */
    @Multipart
    @POST(value = "/data-edu/prepare/v1/score/")
    Single<PrepareAudioScore> uploadAudio(@Part(value = "lesson_id") long uid, @Part(value = "quiz_id") long quzId, @Part(value = "part_id") int partId, @Part(value = "content") String content, @Part(value = "stop_record") int stopRecord, @Part(value = "record_id") long recordId, @Part(value = "audio") e audio);
}
