/*
 * Teacher profile record holding an id, avatar url, description, name, nationality, a gender code
 * and a flag value. It is filled either by Gson through the annotations or by parseTeacherInfo
 * from an org.json object. The field names differ from the JSON keys for nationality and gender,
 * so both paths map those keys explicitly.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class TeacherInfo {

  @SerializedName("teacher_id")
  private long teacher_id;

  @SerializedName("avatar_url")
  private String avatar_url;

  @SerializedName("description")
  private String description;

  @SerializedName("name")
  private String name;

  /**
   * Filled from the "nationality" key.
   */
  @SerializedName("nationality")
  private String national;

  /**
   * Integer code taken from the "gender" key; its values are not defined in this class.
   */
  @SerializedName("gender")
  private int sex;

  @SerializedName("national_flag")
  private String national_flag;

  public long getTeacherId() {
    return teacher_id;
  }

  public void setTeacherId(long teacher_id) {
    this.teacher_id = teacher_id;
  }

  public String getAvatarUrl() {
    return avatar_url;
  }

  public void setAvatarUrl(String avatar_url) {
    this.avatar_url = avatar_url;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNational() {
    return national;
  }

  public void setNational(String national) {
    this.national = national;
  }

  public int getSex() {
    return sex;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  /**
   * Manual parsing uses the keys "nationality", "gender" and "national_flag", the same ones
   * Gson uses, so the same JSON fills the same fields whichever path reads it.
   */
  public static TeacherInfo parseTeacherInfo(JSONObject obj) throws Exception {
    TeacherInfo teacherInfo = new TeacherInfo();
    // A missing id yields 0 through optLong.
    teacherInfo.teacher_id = obj.optLong("teacher_id");
    teacherInfo.avatar_url = obj.optString("avatar_url");
    teacherInfo.description = obj.optString("description");
    teacherInfo.name = obj.optString("name");
    teacherInfo.national = obj.optString("nationality");
    // Missing keys give 0 and "" rather than null.
    teacherInfo.sex = obj.optInt("gender");
    teacherInfo.national_flag = obj.optString("national_flag");
    return teacherInfo;
  }

  public String getNationalFlag() {
    return national_flag;
  }

  public void setNationalFlag(String national_flag) {
    this.national_flag = national_flag;
  }
}
