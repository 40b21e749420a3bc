/*
 * One entry of a lecture list as mapped by Gson: the teacher, the lecture details and the slides,
 * read from teacher_info, lecture_info and slides. Each of them is null when its key is absent, so
 * callers must check before use.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LectureListInfo {

    @SerializedName("teacher_info")
    private TeacherInfo teacherInfo;

    @SerializedName("lecture_info")
    private LectureInfo lectureInfo;

    @SerializedName("slides")
    private List<SlideInfo> slideInfos;

    public TeacherInfo getTeacherInfo() {
        return teacherInfo;
    }

    public LectureInfo getLectureInfo() {
        return lectureInfo;
    }

    public List<SlideInfo> getSlideInfos() {
        return slideInfos;
    }

    public void setTeacherInfo(TeacherInfo teacherInfo) {
        this.teacherInfo = teacherInfo;
    }

    public void setLectureInfo(LectureInfo lectureInfo) {
        this.lectureInfo = lectureInfo;
    }

    public void setSlideInfos(List<SlideInfo> slideInfos) {
        this.slideInfos = slideInfos;
    }
}
