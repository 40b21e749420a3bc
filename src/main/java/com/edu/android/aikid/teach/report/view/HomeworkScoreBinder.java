/*
 * Fills an existing report section with homework results: a grid of quiz icons and a percentage
 * score shown as up to three digit views. bind stores the lecture id and title that are used later
 * when a grid item is tapped. It hides the section when there are no quiz answers; otherwise it
 * looks up its views, fills the grid and computes the score. Grid items call openHomework with
 * their zero-based quiz index.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.report.model.HomeworkReport;

import java.util.List;

public class HomeworkScoreBinder {
    private View rootView;
    private TextView scoreFirst;
    private TextView scoreSecond;
    private TextView scoreThird;
    private GridLayout homeworkGrid;

    private Context context;
    private long lectureId;
    private String lectureTitle;

    public HomeworkScoreBinder(View root) {
        rootView = root;
        context = rootView.getContext();
    }

    public void bind(HomeworkReport report, long lectureId, String title) {
        this.lectureId = lectureId;
        this.lectureTitle = title;
        // A null report, a null list or an empty list hides the section; returning here also keeps
        // total from being zero in the division below.
        if (report == null || report.userAnswerQuiz == null || report.userAnswerQuiz.size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        scoreFirst = rootView.findViewById(R.id.score_first);
        scoreSecond = rootView.findViewById(R.id.score_second);
        scoreThird = rootView.findViewById(R.id.score_third);
        homeworkGrid = rootView.findViewById(R.id.homework_grid);
        addHomeworkItems(report.userAnswerQuiz);

        int score;
        int toast = 0;
        int total = report.userAnswerQuiz.size();
        for (int i = 0; i < total; i++) {
            // A quiz counts as correct once it has at least one right answer, the same test
            // createItemView uses to pick the done icon.
            if (report.userAnswerQuiz.get(i).rightAnswerTimes >= 1) {
                toast++;
            }
        }
        // percentage of quizzes answered correctly at least once, shown digit by digit
        score = toast * 100 / total;
        // Example: 7 of 9 correct gives 700 / 9 = 77 by integer division, so the first digit is
        // hidden and the others show 7 and 7. Only 100 uses all three views, and a score of 5
        // shows as 0 and 5.
        if(score==100){
            scoreFirst.setText("1");
            scoreFirst.setVisibility(View.VISIBLE);
            scoreSecond.setText("0");
            scoreThird.setText("0");
        }else {
            scoreFirst.setVisibility(View.GONE);
            String scoreSecondstr = String.valueOf(score / 10);
            String scoreThirdstr = String.valueOf(score % 10);
            scoreSecond.setText(scoreSecondstr);
            scoreThird.setText(scoreThirdstr);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Lays quizzes out five per row, full rows first and then the remainder. With 12 quizzes
     * rawCount is 2, items 0 to 9 fill rows 0 and 1, and items 10 and 11 go to columns 0 and 1 of
     * row rawCount + 1. Every row except the first gets a top margin of 20.3dp.
     */
    private void addHomeworkItems(List<HomeworkReport.QuizAnswer> quizAnswers) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int marginTop = (int) DisplayUtils.dpToPx(context,20.3f);
        homeworkGrid.setColumnCount(5);
        int count = quizAnswers.size();
        int rawCount = count / 5;
        for (int row = 0; row < rawCount; row++) {
            for (int column = 0; column < 5; column++) {
                GridLayout.Spec rowSpec = GridLayout.spec(row, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(column, 1f);
                // index is captured as final so each click listener opens its own quiz.
                final int index = row * 5 + column;
                View itemView = createItemView(inflater, quizAnswers.get(index), index);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openHomework(index);
                    }
                });
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                if (row != 0) {
                    layoutParams.topMargin = marginTop;
                }
                homeworkGrid.addView(itemView, layoutParams);
            }
        }
        // remaining items that do not fill a whole row
        for (int i = 5 * rawCount; i < count; i++) {
            GridLayout.Spec rowSpec = GridLayout.spec(rawCount + 1, 1f);
            GridLayout.Spec columnSpec = GridLayout.spec(i - 5 * rawCount, 1f);
            View itemView = createItemView(inflater, quizAnswers.get(i), i);
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHomework(index);
                }
            });
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
            layoutParams.topMargin = marginTop;
            homeworkGrid.addView(itemView, layoutParams);
        }
    }

    /**
     * Passes the string "//teach/homework" with the stored lecture title and id, the tapped index,
     * and "report" as both homework_from and lesson_enter_from.
     */
    private void openHomework(int index) {
        com.bytedance.router.h.a(context, "//teach/homework").a("lecture_title", lectureTitle)
                .a("lecture_id", lectureId)
                .a("homework_from", "report")
                .a("homework_index", index)
                .a("lesson_enter_from", "report")
                .a();
    }

    private View createItemView(LayoutInflater inflater, HomeworkReport.QuizAnswer quizAnswer, int index) {
        // Inflated without a parent; the grid's own LayoutParams are supplied when the view is
        // added.
        View contentView = inflater.inflate(R.layout.teach_report_homework_grid_item, null);
        ImageView icon = contentView.findViewById(R.id.image);
        TextView label = contentView.findViewById(R.id.grid_item_tv);
        if (quizAnswer.rightAnswerTimes >= 1) {
            icon.setImageResource(R.drawable.teach_report_homework_done);
        } else {
            icon.setImageResource(R.drawable.teach_report_homework_undo);
        }
        // Labels are one-based, so quiz index 0 shows as 1.
        label.setText(String.valueOf(index + 1));
        return contentView;
    }

}
