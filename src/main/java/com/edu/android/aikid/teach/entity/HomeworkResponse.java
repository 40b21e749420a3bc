/*
 * Gson response for a single homework item. data carries the title, timing values, type and
 * template, plus separate lists of topics, options and answers.
 */
package com.edu.android.aikid.teach.entity;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeworkResponse extends BaseResponse{

    @SerializedName("data")
    private Data data;

    public static class Data {
        /**
         * Stays 0 when first_time is missing.
         */
        @SerializedName("first_time")
        public long firstTime;

        @SerializedName("title")
        public String title;

        @SerializedName("time")
        public int time;

        @SerializedName("type")
        public String type;

        @SerializedName("template")
        public String template;

        @SerializedName("topic")
        public List<Topic> topicList;

        @SerializedName("options")
        public List<Option> optionList;

        /**
         * Each Answer pairs a topicId with an optionId, which match Topic.topicId and
         * Option.optionId by string value.
         */
        @SerializedName("answer")
        public List<Answer> answerList;
    }


    public static class Topic {
        @SerializedName("topic_id")
        public String topicId;

        /**
         * Fields without an annotation, such as image, content and audio, use their own names as
         * JSON keys.
         */
        public String image;

        public String content;

        public String audio;
    }

    public static class Option {
        @SerializedName("option_id")
        public String optionId;

        public String image;

        public String content;

        public String audio;
    }

    public static class Answer {
        @SerializedName("topic_id")
        public String topicId;

        @SerializedName("option_id")
        public String optionId;
    }
}
