/*
 * Response whose data holds a list of teacher entries, each with a video url, a name and an id.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeacherInfoResponse extends BaseResponse {

  @SerializedName("data")
  public Data data;

  public static class Data {

    /**
     * This field has no annotation, so Gson reads the key "teacherInfoPoJos".
     */
    public List<TeacherInfoPoJo> teacherInfoPoJos;
  }

  public static class TeacherInfoPoJo {

    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("name")
    public String name;
    /**
     * The id is kept as a string here, unlike the long teacher_id in TeacherInfo.
     */
    @SerializedName("teacher_id")
    public String teacherId;
  }

}
