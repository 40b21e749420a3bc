/*
 * Holds playback details for a lesson read from JSON: a playback value, a vid, a domain for slide
 * images and a list of timed face scores. getPptUrl joins the stored domain onto a relative path
 * that the caller supplies.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaybackData {

  @SerializedName("playback")
  private String playback;
  @SerializedName("vid")
  private String vid;
  @SerializedName("ppt_domain")
  private String pptDomain;
  @SerializedName("face_point")
  private ArrayList<FacePoint> facePoints;

  public String getPlayback() {
    return playback;
  }

  public void setPlayback(String playback) {
    this.playback = playback;
  }

  public String getVid() {
    return vid;
  }

  public void setVid(String vid) {
    this.vid = vid;
  }

  public String getPptDomain() {
    return pptDomain;
  }

  public void setPptDomain(String pptDomain) {
    this.pptDomain = pptDomain;
  }

  public ArrayList<FacePoint> getFacePoints() {
    return facePoints;
  }

  public void setFacePoints(ArrayList<FacePoint> facePoints) {
    this.facePoints = facePoints;
  }

  public String getPptUrl(String pptUrl) {
    // Plain concatenation with no separator added: domain "d/" and path "p.png" give "d/p.png".
    return pptDomain + pptUrl;
  }

  /**
   * One score sample taken at a given time.
   */
  public class FacePoint {

    @SerializedName("time")
    long time;
    @SerializedName("score")
    float score;

    public long getTime() {
      return time;
    }

    /**
     * The int argument widens to the long field.
     */
    public void setTime(int time) {
      this.time = time;
    }

    public float getScore() {
      return score;
    }

    public void setScore(float score) {
      this.score = score;
    }
  }
}
