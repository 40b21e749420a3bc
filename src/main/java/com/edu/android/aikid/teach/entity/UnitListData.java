/*
 * Response listing the units of one level, with the ids and names of that level and its course.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnitListData extends BaseResponse {

  @SerializedName("data")
  private Data data;

  public UnitListData() {
  }

  /**
   * Each getter reads data directly, so callers must use them only when the response carried a
   * data object.
   */
  public List<UnitInfo> getUnitList() {
    return data.unit_list;
  }

  public long getLevelId() {
    return data.level_id;
  }

  public long getCourseId() {
    return data.course_id;
  }

  public String getLevelName() {
    return data.level_name;
  }

  public String getCourseName() {
    return data.course_name;
  }

  private static class Data {

    @SerializedName("unit_list")
    public List<UnitInfo> unit_list;

    /**
     * The ids are longs here, unlike the string unit ids in UnitInfo.
     */
    @SerializedName("level_id")
    public long level_id;

    @SerializedName("course_id")
    public long course_id;

    @SerializedName("course_name")
    public String course_name;

    @SerializedName("level_name")
    public String level_name;
  }
}
