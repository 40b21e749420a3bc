/*
 * Declares Retrofit calls for a live lesson's lifecycle: starting it, reporting an exception,
 * ending it, and posting stream statistics, each returning an RxJava Single. The form endpoints
 * send their arguments as URL-encoded fields under the annotated names. The stream report is the
 * one call that takes its full URL at call time.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import com.edu.android.aikid.teach.entity.LectureStartInfo;
import com.edu.android.aikid.teach.entity.LiveStreamLogBean;
import com.edu.android.common.provider.adapters.rxjava2.retry.Retry;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface HaveClassApiService {

    /**
     * Retry(1) is a project annotation read by the RxJava2 call adapter; in this interface only
     * startLecture carries it. Field names differ from the parameter names, so lessonId is sent as
     * lesson_id.
     */
    @Retry(value = 1)
    @FormUrlEncoded
    @POST(value = "/ey/lecture/v1/start")
    Single<LectureStartInfo> startLecture(@Field(value = "lesson_id") long lessonId, @Field(value = "device_id") long deviceId, @Field(value
            = "teacher_id") long teacherId);

    /**
     * 上报 debug信息接口
     */
    @FormUrlEncoded
    @POST(value = "/ey/lecture/v1/exception")
    Single<BaseResponse> reportException(@Field(value = "class_id") String uid, @Field(value = "device_id") long deviceId,
          @Field(value = "node_id") long type,@Field(value = "message") String reason);

    /**
     * Ending a lesson needs both ids, sent as lesson_id and class_id, plus device_id; classId is a
     * String while lessonId is a long.
     */
    @FormUrlEncoded
    @POST(value = "/ey/lecture/v1/end")
    Single<BaseResponse> finishClass(@Field(value = "lesson_id") long lessonId, @Field(value = "device_id") long deviceId, @Field(value = "class_id") String classId);

    /**
     * The stream log goes to the stats host (ApiHost.streamStatsUrl), not to the API's; the body is
     * sent as JSON, not form fields.
     */
    @Headers(value = "Content-Type: application/json")
    @POST
    Single<BaseResponse> streamStateReport(@Url String statsUrl, @Body LiveStreamLogBean liveStreamLogBean);
}
