/*
 * Describes one lecture: titles, ids, cover, level and unit labels, score, price, purchase state,
 * outline and a completion status. It is Serializable and can be filled by Gson through the
 * snake_case names or by parseLectureInfo from an org.json object. The getters and setters use
 * camelCase names over the snake_case fields.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Java serialization of an instance also writes lectureStatus, so LectureStatus has to be
 * Serializable for serialization to succeed when that field is set.
 */
public class LectureInfo implements Serializable {

    /**
     * These are the values of purchase_status, and only PURCHASE_STATUS_PURCHASE makes isPurchase
     * return true.
     */
    public static final int PURCHASE_STATUS_NONPURCHASE = 0;
    public static final int PURCHASE_STATUS_PURCHASE = 1;


    @SerializedName("title")
    private String title;

    @SerializedName("lecture_name")
    private String lecture_name;

    @SerializedName("lecture_id")
    private long lecture_id;

    @SerializedName("description")
    private String description;

    @SerializedName("cover_url")
    private String cover_url;

    @SerializedName("level_title")
    private String level_title;

    @SerializedName("unit_title")
    private String unit_title;

    @SerializedName("score")
    private int score;

    //0 未购买  1已购买
    @SerializedName("purchase_status")
    private int purchase_status;

    @SerializedName("price")
    private int price;


    @SerializedName("level")
    private String level;


    @SerializedName("outline")
    private String outline;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLectureName() {
        return lecture_name;
    }

    public void setLectureName(String lecture_name) {
        this.lecture_name = lecture_name;
    }

    public long getLectureId() {
        return lecture_id;
    }

    public void setLectureId(long lecture_id) {
        this.lecture_id = lecture_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return cover_url;
    }

    public void setCoverUrl(String cover_url) {
        this.cover_url = cover_url;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPurchaseStatus() {
        return purchase_status;
    }

    public void setPurchaseStatus(int purchase_status) {
        this.purchase_status = purchase_status;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    /**
     * Copies each key with the org.json opt methods, so missing strings become empty and missing
     * numbers become 0, and nothing in the body throws a checked exception. jsonObject must be
     * non-null. complete_status is not read, so lectureStatus stays null on this path.
     */
    public static LectureInfo parseLectureInfo(JSONObject jsonObject) throws Exception {
        LectureInfo lectureInfo = new LectureInfo();
        lectureInfo.title = jsonObject.optString("title");
        lectureInfo.lecture_name = jsonObject.optString("lecture_name");
        lectureInfo.lecture_id = jsonObject.optLong("lecture_id");
        lectureInfo.description = jsonObject.optString("description");
        lectureInfo.cover_url = jsonObject.optString("cover_url");
        lectureInfo.level_title = jsonObject.optString("level_title");
        lectureInfo.unit_title = jsonObject.optString("unit_title");
        lectureInfo.score = jsonObject.optInt("score");
        // A missing or non-numeric purchase_status yields 0, which isPurchase treats as not
        // purchased.
        lectureInfo.purchase_status = jsonObject.optInt("purchase_status");
        lectureInfo.price = jsonObject.optInt("price");
        lectureInfo.level = jsonObject.optString("level");
        lectureInfo.outline = jsonObject.optString("outline");
        return lectureInfo;
    }

    /**
     * Filled only by Gson from complete_status or through setLectureStatus.
     */
    @SerializedName("complete_status")
    private LectureStatus lectureStatus;

    public LectureStatus getLectureStatus() {
        return lectureStatus;
    }

    public void setLectureStatus(LectureStatus lectureStatus) {
        this.lectureStatus = lectureStatus;
    }

    /**
     * True only for 1; 0 or any other value, such as 2, gives false.
     */
    public boolean isPurchase() {
        return purchase_status == PURCHASE_STATUS_PURCHASE ? true : false;
    }
}
