package com.edu.android.aikid.teach.entity;

import com.edu.android.common.l.a_2;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeacherInfoResponse extends a_2 {

  @SerializedName("data")
  public Data data;

  public static class Data {

    public List<TeacherInfoPoJo> teacherInfoPoJos;
  }

  public static class TeacherInfoPoJo {

    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("name")
    public String name;
    /**
     * The teacher id is a String here, while TeacherInfo stores it as a long.
     */
    @SerializedName("teacher_id")
    public String teacherId;
  }

}
