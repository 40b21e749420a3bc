/*
 * Declares Retrofit calls for a lesson's homework: a GET that lists it by lesson_id and a
 * URL-encoded POST that commits a result string for the same lesson.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import com.edu.android.aikid.teach.entity.HomeworkListResponse;
import com.edu.android.common.response.BaseResponse;

import io.reactivex.Single;

public interface HomeworkApiService {
    /**
     * The lesson id travels here as a query parameter, whereas the commit call sends it as a form
     * field.
     */
    @GET(value = "/data-edu/homework/list/")
    Single<HomeworkListResponse> getHomeworkList(@Query(value = "lesson_id") long lessonId);

    /**
     * 提交作业
     */
    @FormUrlEncoded
    @POST(value = "/data-edu/homework/commit/")
    Single<BaseResponse> homeworkSubmit(@Field(value = "lesson_id") long lessonId,
                                                @Field(value = "result") String result);
}
