/*
 * Tracks which of three lesson stages a user has finished, as 0/1 flags read from JSON, and works
 * out the next stage to show. getNextStatus checks the stages in a fixed order and returns the
 * first unfinished one, so later flags have no effect until the earlier ones are 1. equals,
 * hashCode and copy compare or carry only these three flags.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LectureStatus implements Serializable {

  /**
   * Stage codes returned by getNextStatus, numbered in the order the stages are checked.
   */
  public static final int STATUS_TEACH = 0;
  public static final int STATUS_PREPARE = 1;
  public static final int STATUS_PRACTICE = 2;
  public static final int STATUS_REPORT = 3;

  /**
   * 学习是否完成，1 为完成
   */
  @SerializedName("has_studied")
  private int teach;

  /**
   * 口语练习是否完成，1 为完成
   */
  @SerializedName("has_oral_practiced")
  private int prepare;

  /**
   * 家庭作业是否完成，1 为完成
   */
  @SerializedName("has_homework_done")
  private int practice;

  public LectureStatus() {

  }

  public boolean isTeachDone() {
    // Only exactly 1 counts as done; 0 or any other value means not done.
    return teach == 1;
  }

  public boolean isPrepareDone() {
    return prepare == 1;
  }

  public boolean isPracticeDone() {
    return practice == 1;
  }

  public int getTeach() {
    return teach;
  }

  public void setTeach(int teach) {
    this.teach = teach;
  }

  public int getPrepare() {
    return prepare;
  }

  public void setPrepare(int prepare) {
    this.prepare = prepare;
  }

  public int getPractice() {
    return practice;
  }

  public void setPractice(int practice) {
    this.practice = practice;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof LectureStatus) {
      LectureStatus status = (LectureStatus) obj;
      return status.teach == this.teach
          && status.prepare == this.prepare
          && status.practice == this.practice;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Weights each flag by a power of ten, so flags 1, 1, 0 give 1 + 10 + 0 = 11; equal objects
    // get equal hashes.
    return teach + prepare * 10 + practice * 100;
  }

  public LectureStatus copy() {
    LectureStatus status = new LectureStatus();
    status.teach = this.teach;
    status.prepare = this.prepare;
    status.practice = this.practice;
    return status;
  }

  /**
   * For example, teach 1, prepare 0, practice 1 returns STATUS_PREPARE, and all three set to 1
   * returns STATUS_REPORT.
   */
  @Status
  public int getNextStatus() {
    if (!isTeachDone()) {
      return STATUS_TEACH;
    }
    if (!isPrepareDone()) {
      return STATUS_PREPARE;
    }
    if (!isPracticeDone()) {
      return STATUS_PRACTICE;
    }
    return STATUS_REPORT;
  }

  /**
   * Marker annotation with no members, used to tag methods that return a stage code.
   */
  public @interface Status {

  }
}
