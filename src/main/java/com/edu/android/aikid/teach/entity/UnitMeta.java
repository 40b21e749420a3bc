/*
 * Titles of a course, level and unit plus a unit number, filled either by Gson or by parseUnitMeta
 * from an org.json object.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UnitMeta {

  /**
   * The "course_title" key is stored in course_name, which getCourseName exposes.
   */
  @SerializedName("course_title")
  private String course_name;

  @SerializedName("level_title")
  private String level_title;

  @SerializedName("unit_title")
  private String unit_title;

  /**
   * Set only through Gson's "unit_number" key or through setUnitNumber.
   */
  @SerializedName("unit_number")
  private int unitNumber;

  public String getCourseName() {
    return course_name;
  }

  public void setCourseName(String course_name) {
    this.course_name = course_name;
  }

  public String getLevelTitle() {
    return level_title;
  }

  public void setLevelTitle(String level_title) {
    this.level_title = level_title;
  }

  public String getUnitTitle() {
    return unit_title;
  }

  public void setUnitTitle(String unit_title) {
    this.unit_title = unit_title;
  }

  public static UnitMeta parseUnitMeta(JSONObject obj) throws Exception {

    // Reads only the three title keys, each "" when absent; unitNumber is not read here and stays
    // 0.
    UnitMeta unitMeta = new UnitMeta();
    unitMeta.course_name = obj.optString("course_title");
    unitMeta.level_title = obj.optString("level_title");
    unitMeta.unit_title = obj.optString("unit_title");
    return unitMeta;
  }

  public int getUnitNumber() {
    return unitNumber;
  }

  public void setUnitNumber(int unitNumber) {
    this.unitNumber = unitNumber;
  }
}
