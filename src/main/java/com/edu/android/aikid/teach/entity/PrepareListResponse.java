package com.edu.android.aikid.teach.entity;

import android.net.Uri;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The questions of a lesson's speaking practice (GET /data-edu/prepare/list/): each with the text
 * the child reads, the teacher's example audio (a video id of the video engine) and its picture;
 * the page's background and the teacher's picture. A question's recording and stars are kept on
 * it while the practice runs.
 */
public class PrepareListResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("question_list")
        private List<Question> questionList;
        @SerializedName("background_url")
        private String backgroundUrl;
        @SerializedName("teacher_pic_url")
        private String teacherPicUrl;

        public List<Question> getQuestionList() {
            return questionList;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getTeacherPicUrl() {
            return teacherPicUrl;
        }
    }

    public static class Question {
        @SerializedName("quiz_id")
        private long quizId;
        @SerializedName("desc")
        public String desc;
        @SerializedName("audio_url")
        private String audioUrl;
        @SerializedName("image_url")
        private String imageUrl;

        /**
         * transient: these are set while the practice runs, never from the response, so each parse
         * starts with 0 stars and no recording.
         */
        private transient int starCount;
        private transient Uri localRecordUri;

        public long getQuizId() {
            return quizId;
        }

        public String getDesc() {
            return desc;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getStarCount() {
            return starCount;
        }

        public void setStarCount(int starCount) {
            this.starCount = starCount;
        }

        public Uri getLocalRecordUri() {
            return localRecordUri;
        }

        public void setLocalRecordUri(Uri localRecordUri) {
            this.localRecordUri = localRecordUri;
        }
    }
}
