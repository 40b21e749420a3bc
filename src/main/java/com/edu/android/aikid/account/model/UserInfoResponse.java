/*
 * Gson maps a user profile response, binding the snake_case keys under "data" to the UserData
 * fields through SerializedName. Every getter returns "" when the whole data object is missing. A
 * present data object that lacks a key returns null for that getter instead. All values, including
 * ids and times, are kept as strings. AccountSession.saveUserInfo copies each of these getters
 * into the user preferences, so any field added here needs a matching key there.
 */
package com.edu.android.aikid.account.model;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends BaseResponse {
    @SerializedName("data")
    private UserData data;

    public String getUid() {
        return data != null ? data.uid : "";
    }

    public String getName() {
        return data != null ? data.name : "";
    }

    public String getAvatar() {
        return data != null ? data.avatar : "";
    }

    public String getLocation() {
        return data != null ? data.location : "";
    }

    public String getBirthday() {
        return data != null ? data.birthday : "";
    }

    public String getExtra() {
        return data != null ? data.extra : "";
    }

    public String getStatus() {
        return data != null ? data.status : "";
    }

    public String getUpdateTime() {
        return data != null ? data.updateTime : "";
    }

    public String getLevelId() {
        return data != null ? data.levelId : "";
    }

    public String getCreateTime() {
        return data != null ? data.createTime : "";
    }

    public String getCourseId() {
        return data != null ? data.courseId : "";
    }

    /**
     * Fields stay null unless Gson finds the matching key, and only the outer getters apply the ""
     * fallback.
     */
    private static class UserData {
        @SerializedName("uid")
        private String uid;
        @SerializedName("name")
        private String name;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("birthday")
        private String birthday;
        @SerializedName("level_id")
        private String levelId;
        @SerializedName("course_id")
        private String courseId;
        @SerializedName("location")
        private String location;
        @SerializedName("status")
        private String status;
        @SerializedName("create_time")
        private String createTime;
        @SerializedName("update_time")
        private String updateTime;
        @SerializedName("extra")
        private String extra;
    }
}
