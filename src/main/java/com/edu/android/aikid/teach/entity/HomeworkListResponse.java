/*
 * Gson response listing the homework questions of one lesson. data holds the lesson id and a list
 * of QuestionPoJo entries, and each entry carries its last result, its question id and the URL
 * read from falcon_uri.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeworkListResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        /**
         * Gson leaves lessonId at 0 and questionList null when their keys are absent.
         */
        @SerializedName("lesson_id")
        public long lessonId;

        @SerializedName("questions")
        public List<QuestionPoJo> questionList;
    }

    public static class QuestionPoJo {

        /**
         * Stored as the raw int from last_result, with no mapping to named values in this class.
         */
        @SerializedName("last_result")
        public int lastResult;

        @SerializedName("question_id")
        public long questionId;

        /**
         * The key falcon_uri is mapped onto questionUrl, so the annotation decides the JSON key,
         * not the field name.
         */
        @SerializedName("falcon_uri")
        public String questionUrl;

        public int getLastResult() {
            return lastResult;
        }

        public void setLastResult(int lastResult) {
            this.lastResult = lastResult;
        }

        public long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public String getQuestionUrl() {
            return questionUrl;
        }

        public void setQuestionUrl(String questionUrl) {
            this.questionUrl = questionUrl;
        }

        @Override
        public String toString() {
            return "QuestionPoJo{" +
                    "lastResult=" + lastResult +
                    ", questionId=" + questionId +
                    ", questionUrl='" + questionUrl + '\'' +
                    '}';
        }
    }
}
