/*
 * initData reads the lesson id with readLessonId and starts two independent requests on
 * ReportRepository. The report fills the header, stars, comments and point cards through
 * showReport. The homework report goes to HomeworkScoreBinder with the title cached in
 * LectureInfo2. Either result may arrive first. readLessonId and addCard are package helpers that
 * ClassOutlineActivity reuses for its id and its cards.
 */
package com.edu.android.aikid.teach.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.report.data.ReportDetail;
import com.edu.android.aikid.teach.report.data.ReportRepository;
import com.edu.android.aikid.teach.report.model.HomeworkReport;
import com.edu.android.aikid.teach.report.view.HomeworkScoreBinder;
import com.edu.android.aikid.teach.report.view.ScoreOutlineView;
import com.edu.android.aikid.teach.report.view.StarScoreView;
import com.edu.android.common.activity.BaseActivity;
import com.edu.android.common.provider.ProviderCallback;

/**
 * The class report (route //teach/classreport): the lecture's score as stars, the comments, a
 * card of points per category and the homework with its items, from ReportRepository. The
 * lesson id comes as a long (the practice) or as a string (the class's end, a deep link).
 */
public class ClassReportActivity extends BaseActivity {
    private long lessonId;
    private TextView titleText;
    private StarScoreView starScoreView;
    private TextView commentText;
    private TextView cnCommentText;
    private LinearLayout pointsLayout;
    private HomeworkScoreBinder homeworkBinder;

    /** The lesson id of a report or outline route: a long extra, else a string one; -1 for none. */
    static long readLessonId(Bundle extras) {
        // Bundle.get is untyped, so one key serves both extra types.
        Object id = extras == null ? null : extras.get("lesson_id");
        if (id instanceof Long) {
            return (Long) id;
        }
        // "42" gives 42. An empty string gives -1, and so does text such as "4a", which fails to
        // parse and prints the error. An Integer extra, being neither type, also gives -1.
        if (id instanceof String && !TextUtils.isEmpty((String) id)) {
            try {
                return Long.parseLong((String) id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /** Adds a points card below the others in the list, at the full width and the cards' gap. */
    static void addCard(LinearLayout layout, View card) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap is a top margin, so the first card is also set off from whatever sits above the
        // list.
        params.topMargin = layout.getResources().getDimensionPixelSize(R.dimen.teach_report_card_gap);
        layout.addView(card, params);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.teach_class_report_layout);
        titleText = findViewById(R.id.report_title);
        starScoreView = findViewById(R.id.report_star);
        commentText = findViewById(R.id.report_comment);
        cnCommentText = findViewById(R.id.report_cn_comment);
        pointsLayout = findViewById(R.id.report_points);
        homeworkBinder = new HomeworkScoreBinder(findViewById(R.id.report_homework));
    }

    @Override
    protected void initData() {
        lessonId = readLessonId(getIntent().getExtras());
        ReportRepository.getInstance().loadReport(lessonId, new ProviderCallback<ReportDetail>() {
            @Override
            public void onSuccess(ReportDetail data) {
                showReport(data);
            }
        });
        ReportRepository.getInstance().loadHomeworkReport(lessonId, new ProviderCallback<HomeworkReport>() {
            @Override
            public void onSuccess(HomeworkReport data) {
                // The homework's title comes from LectureInfo2, "" when the lecture is not cached,
                // not from the report's lecture info.
                homeworkBinder.bind(data, lessonId, LectureInfo2.getLectureTitle(lessonId));
            }
        });
    }

    private void showReport(ReportDetail detail) {
        if (detail.lectureInfo != null) {
            // Set only when lecture info came back; otherwise the title stays as the layout has
            // it.
            titleText.setText(detail.lectureInfo.title + " " + detail.lectureInfo.lectureName);
        }
        // Without a report the stars, comments and cards keep their layout state.
        if (detail.report == null) {
            return;
        }
        starScoreView.setScore(detail.report.score);
        commentText.setText(detail.report.comment);
        cnCommentText.setText(detail.report.cnComment);
        // Cleared before adding, so a repeated callback does not double the cards.
        pointsLayout.removeAllViews();
        if (detail.report.points != null) {
            for (ReportDetail.CategoryItem category : detail.report.points) {
                ScoreOutlineView card = new ScoreOutlineView(this);
                // The second argument is passed empty for every category.
                card.setItems(category.category, "", category.contents);
                addCard(pointsLayout, card);
            }
        }
    }

    @Override
    protected void initListeners() {
    }
}
