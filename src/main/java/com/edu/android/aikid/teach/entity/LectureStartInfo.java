/*
 * Gson response whose data object carries a class id and an rtmpAddr string, read from class_id
 * and rtmp_addr. data is null when its key is absent, and each field is null when its own key is
 * absent.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class LectureStartInfo extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("class_id")
        public String classId;

        @SerializedName("rtmp_addr")
        public String rtmpAddr;

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getRtmpAddr() {
            return rtmpAddr;
        }

        public void setRtmpAddr(String rtmpAddr) {
            this.rtmpAddr = rtmpAddr;
        }
    }
}
