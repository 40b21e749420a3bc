/*
 * Gson model of the homework report: an overall completion_degree plus one QuizAnswer per quiz,
 * where rightAnswerTimes counts correct answers; HomeworkScoreBinder treats a count of at least 1
 * as done.
 */
package com.edu.android.aikid.teach.report.model;

import com.edu.android.common.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeworkReport extends BaseResponse {
    public static class QuizAnswer {
        @SerializedName("right_answer_times")
        public int rightAnswerTimes;
    }

    @SerializedName("completion_degree")
    public int completionDegree;
    @SerializedName("user_answer_quiz")
    public List<QuizAnswer> userAnswerQuiz;


}
