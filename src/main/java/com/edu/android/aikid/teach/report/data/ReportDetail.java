/*
 * Gson model of the lecture report response. lecture_info is parsed into LectureSummary and report
 * into ReportBody, whose points hold categories of content items that each carry a progress text.
 * The status fields come from BaseResponse.
 */
package com.edu.android.aikid.teach.report.data;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportDetail extends BaseResponse {
    public static class ReportBody{
        @SerializedName("score")
        public int score;
        @SerializedName("comment")
        public String comment;
        @SerializedName("cn_comment")
        public String cnComment;
        @SerializedName("points")
        public List<CategoryItem> points;
        @SerializedName("class_id")
        public String classId;
    }

    public class CategoryItem {
        @SerializedName("category")
        public String category;
        @SerializedName("contents")
        public List<ContentItem> contents;
    }

    public class ContentItem {
        @SerializedName("content")
        public String content;
        /**
         * Kept as text; ScoreOutlineView expects a percentage such as "80%" and parses the number
         * in front of the sign.
         */
        @SerializedName("progress")
        public String progress;
    }

    @SerializedName("lecture_info")
    public LectureSummary lectureInfo;
    @SerializedName("report")
    public ReportBody report;
}
