package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One textbook of a level group ("level_infos"): its course and level, and its cover. Course type
 * 1 is a unit textbook, which a visitor may choose without signing in.
 */
public class TextbookInfo {

  /**
   * Ids are kept as the strings that were sent; compare them with equals.
   */
  @SerializedName("course_id")
  private String courseId;

  @SerializedName("level_id")
  private String levelId;

  @SerializedName("course_type")
  private int courseType;

  @SerializedName("cover_url")
  private String coverUrl;

  @SerializedName("cover_name")
  private String coverName;

  public String getCourseId() {
    return courseId;
  }

  public String getLevelId() {
    return levelId;
  }

  public int getCourseType() {
    return courseType;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getCoverName() {
    return coverName;
  }
}
