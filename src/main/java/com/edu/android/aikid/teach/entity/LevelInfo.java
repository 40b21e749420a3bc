package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A level group's name ("group_meta"), with whether the level dialog shows it selected.
 */
public class LevelInfo {

  @SerializedName("group_name")
  private String groupName;

  /**
   * transient: Gson neither reads nor writes it, so it is false after every parse.
   */
  private transient boolean select;

  public String getGroupName() {
    return groupName;
  }

  public boolean isSelect() {
    return select;
  }

  public void setSelect(boolean select) {
    this.select = select;
  }
}
