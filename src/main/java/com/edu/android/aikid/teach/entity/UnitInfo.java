/*
 * Holds a unit's id, name, background url and progress counts. It is filled either by Gson through
 * the annotations or by parseUnitInfo from an org.json object.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UnitInfo {

  @SerializedName("unit_id")
  private String unit_id;

  @SerializedName("background_url")
  private String background_url;

  @SerializedName("unit_name")
  private String unit_name;

  /**
   * Progress pair; for example, finished_count 3 with total_count 8.
   */
  @SerializedName("finished_count")
  private int finished_count;

  @SerializedName("total_count")
  private int total_count;

  public String getBackgroundUrl() {
    return background_url;
  }

  public void setBackgroundUrl(String url) {
    background_url = url;
  }

  public String getUnitId() {
    return unit_id;
  }

  public void setUnitId(String unit_id) {
    this.unit_id = unit_id;
  }

  public int getFinishedCount() {
    return finished_count;
  }

  public void setFinishedCount(int finished_count) {
    this.finished_count = finished_count;
  }

  public int getTotalCount() {
    return total_count;
  }

  public void setTotalCount(int total_count) {
    this.total_count = total_count;
  }

  public String getUnitName() {
    return unit_name;
  }

  public void setUnitName(String unit_name) {
    this.unit_name = unit_name;
  }

  public static UnitInfo parseUnitInfo(JSONObject obj) throws Exception {

    UnitInfo unitInfo = new UnitInfo();
    // Missing keys give "" for the strings and 0 for the counts, never null.
    unitInfo.unit_id = obj.optString("unit_id");
    unitInfo.background_url = obj.optString("background_url");
    unitInfo.unit_name = obj.optString("unit_name");
    unitInfo.finished_count = obj.optInt("finished_count");
    unitInfo.total_count = obj.optInt("total_count");
    return unitInfo;
  }
}
