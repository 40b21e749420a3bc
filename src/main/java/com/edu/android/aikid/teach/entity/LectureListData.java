/*
 * Gson response for one unit's lecture list. data holds unit metadata, a level string, a level
 * title and the list of LectureListInfo entries, and the getters return null when data is absent.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LectureListData extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public UnitMeta getUnitMeta() {
        return data != null ? data.unitMeta : null;
    }

    public String getLevel() {
        return data != null ? data.level : null;
    }

    public List<LectureListInfo> getLectureInfos() {
        return data != null ? data.lectureInfos : null;
    }

    public int getUnitNumber() {
        // Falls back to 0 when either the data object or its unit_meta is missing.
        return getUnitMeta() != null ? getUnitMeta().getUnitNumber() : 0;
    }

    private static class Data {
        @SerializedName("unit_meta")
        public UnitMeta unitMeta;

        @SerializedName("level")
        public String level;

        @SerializedName("level_title")
        public String levelTitle;

        @SerializedName("lecture_list")
        public List<LectureListInfo> lectureInfos;
    }
}
