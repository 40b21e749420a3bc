/*
 * Gson model for the lecture_info object of a lecture report, holding its lecture name, title and
 * cover image URL.
 */
package com.edu.android.aikid.teach.report.data;

import com.google.gson.annotations.SerializedName;

public class LectureSummary {
    @SerializedName("lecture_name")
    public String lectureName;

    @SerializedName("title")
    public String title;

    @SerializedName("cover_url")
    public String coverUrl;
}
