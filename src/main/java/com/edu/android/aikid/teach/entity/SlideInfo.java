/*
 * One slide's id, image url, description and list of video strings. It is filled either by Gson
 * through the annotations or by parseSlideInfo from an org.json object.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideInfo {

  @SerializedName("slide_id")
  private long slide_id;

  @SerializedName("slide_url")
  private String slide_url;

  @SerializedName("description")
  private String description;

  @SerializedName("video_list")
  private List<String> video_list;

  public long getSlideId() {
    return slide_id;
  }

  public void setSlideId(long slide_id) {
    this.slide_id = slide_id;
  }

  public String getSlideUrl() {
    return slide_url;
  }

  public void setSlideUrl(String slide_url) {
    this.slide_url = slide_url;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public List<String> getVideoList() {
    return video_list;
  }

  public void setVideoList(List<String> video_list) {
    this.video_list = video_list;
  }

  /**
   * Missing string keys become "" and a missing id becomes 0 through the opt getters.
   */
  public static SlideInfo parseSlideInfo(JSONObject obj)throws Exception{
    SlideInfo slideInfo = new SlideInfo();
    slideInfo.slide_url = obj.optString("slide_url");
    slideInfo.description = obj.optString("description");
    slideInfo.slide_id = obj.optLong("slide_id");
    JSONArray jsonArray = obj.optJSONArray("video_list");
    List<String> videoList = new ArrayList<>();
    // The list is set only when the array has elements, so a missing or empty "video_list" leaves
    // video_list null; ["a","b"] gives a two-item list.
    if(jsonArray != null && jsonArray.length() > 0){
      for (int i = 0;i < jsonArray.length(); i ++){
        // getString declares JSONException, which this method passes on to its caller.
        videoList.add(jsonArray.getString(i));
      }
      slideInfo.video_list = videoList;
    }
    return slideInfo;
  }
}
