/*
 * Gson model of a lecture report response. It extends the shared lecture entity with a syllabus of
 * categories, each listing content strings, and adds the lecture's teachers.
 */
package com.edu.android.aikid.teach.report.model;

import com.edu.android.aikid.teach.entity.LectureInfo;
import com.edu.android.aikid.teach.entity.TeacherInfo;
import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LectureReport extends BaseResponse {

    public static class LectureSyllabusInfo extends LectureInfo {
        @SerializedName("syllabus")
        public List<SyllabusItem> syllabus;
    }

    public static class SyllabusItem {
        @SerializedName("category")
        public String category;
        @SerializedName("content")
        public List<String> contents;
    }

    @SerializedName("lecture_info")
    public LectureSyllabusInfo lectureInfo;
    /**
     * Initialized to an empty list, so code that reads it when no teacher_info value was parsed
     * finds no teachers instead of null.
     */
    @SerializedName("teacher_info")
    public List<TeacherInfo> teacherInfos = new ArrayList<>();
}
