/*
 * Response wrapper that exposes only the course list from the "data" object.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LevelListData extends BaseResponse {

  @SerializedName("data")
  private Data data;

  public LevelListData() {
  }

  public List<CourseInfo> getCourses() {
    // Returns null, not an empty list, when the response had no data object.
    return data != null ? data.courses : null;
  }

  private static class Data {

    /**
     * These current ids are parsed, but no accessor in this class returns them.
     */
    @SerializedName("current_course_id")
    public String current_course_id;
    @SerializedName("current_group_id")
    public String current_group_id;
    @SerializedName("current_level_id")
    public String current_level_id;
    /**
     * The JSON key "groups" fills this list.
     */
    @SerializedName("groups")
    public List<CourseInfo> courses;
  }
}
