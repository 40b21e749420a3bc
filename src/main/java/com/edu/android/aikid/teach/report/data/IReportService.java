/*
 * Declares the Retrofit endpoints for report data; each call sends a lesson id as the lesson_id
 * query parameter and emits one parsed body.
 */
package com.edu.android.aikid.teach.report.data;

import retrofit2.http.GET;
import retrofit2.http.Query;
import com.edu.android.aikid.teach.report.model.HomeworkReport;

import io.reactivex.Single;

public interface IReportService {
    @GET("/ey/lecture/v1/report")
    Single<ReportDetail> getReport(@Query("lesson_id") long lessonId);

    @GET("/data-edu/homework/v1/report/")
    Single<HomeworkReport> getHomeworkReport(@Query("lesson_id") long lessonId);
}
