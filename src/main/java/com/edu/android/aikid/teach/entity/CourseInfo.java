/*
 * Gson-mapped course payload: the group_meta object becomes a LevelInfo and the level_infos array
 * becomes the list of TextbookInfo entries. Both fields stay null when their keys are missing.
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseInfo {

    @SerializedName("group_meta")
    private LevelInfo levelInfo;

    @SerializedName("level_infos")
    private List<TextbookInfo> textbookList;


    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public List<TextbookInfo> getTextbookList() {
        return textbookList;
    }

    public void setTextbookList(List<TextbookInfo> textbookList) {
        this.textbookList = textbookList;
    }
}
