/*
 * Declares Retrofit calls for browsing and choosing lectures. Levels come from the group info
 * endpoint, units are listed by level and course, lectures by unit, and a form POST stores the
 * chosen course and level. The detail and syllabus lookups take a numeric lesson id, while the
 * list calls take string ids.
 */
package com.edu.android.aikid.teach.provider.apiservice;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import com.edu.android.aikid.teach.entity.LectureInfo;
import com.edu.android.aikid.teach.entity.LectureListData;
import com.edu.android.aikid.teach.entity.LevelListData;
import com.edu.android.aikid.teach.entity.UnitListData;
import com.edu.android.aikid.teach.report.model.LectureReport;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.provider.adapters.rxjava2.retry.Retry;

import io.reactivex.Single;

public interface LectureService {

    @GET(value = "/data-edu/lecture/detail/")
    Single<LectureInfo> getLectureDetail(@Query(value = "lesson_id") long lessonId);

    /**
     * Of these calls only the lecture list carries the Retry annotation, with a value of 1.
     */
    @Retry(value = 1)
    @GET(value = "/ey/lecture/v1/list")
    Single<LectureListData> getLectureList(@Query(value = "unit_id") String unitId);

    @GET(value = "/ey/lecture/v1/group/info")
    Single<LevelListData> getLevelList();

    @GET(value = "/ey/lecture/v1/unit/list")
    Single<UnitListData> getUnitList(@Query(value = "level_id") String levelId, @Query(value = "course_id") String courseId);

    /**
     * The parameter order is courseId then levelId, the reverse of getUnitList, so callers must
     * not swap the arguments.
     */
    @FormUrlEncoded
    @POST(value = "/ey/lecture/v1/course/update")
    Single<BaseResponse> postLevel(@Field(value = "course_id") String courseId, @Field(value = "level_id") String levelId);

    @GET(value = "/ey/lecture/v1/syllabus")
    Single<LectureReport> getSyllabus(@Query(value = "lesson_id") long lessonId);
}
