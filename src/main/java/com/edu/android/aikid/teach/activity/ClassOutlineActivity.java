/*
 * Reads the lesson id with the report screen's readLessonId, fills the title from LectureInfo2 and
 * asks LectureProvider for the syllabus, whose cards are built in showSyllabus. The stage states
 * are read again on every onResume. The activity is the stage layout's listener, so each tap lands
 * in one of the four click methods, which route with the lecture's cached teacher and title.
 */
package com.edu.android.aikid.teach.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.provider.LectureProvider;
import com.edu.android.aikid.teach.report.model.LectureReport;
import com.edu.android.aikid.teach.report.view.LearnStageLayout;
import com.edu.android.aikid.teach.report.view.OutlinePointsView;
import com.edu.android.common.activity.BaseActivity;
import com.edu.android.common.provider.ProviderCallback;

/**
 * The class outline (route //teach/classoutline, a home card with its lesson id): the lecture's
 * four stages with their states as LectureInfo2 holds them, and a card per syllabus category
 * from LectureProvider.getSyllabus. A stage's tap opens its route, the report once the class
 * was taught.
 */
public class ClassOutlineActivity extends BaseActivity implements LearnStageLayout.LearnStageListener {
    /**
     * -1 when the intent carries no usable id; LectureInfo2 then answers "", -1 and null for it.
     */
    private long lessonId;
    private TextView titleText;
    private LearnStageLayout stageLayout;
    private LinearLayout pointsLayout;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.teach_class_outline_layout);
        titleText = findViewById(R.id.outline_title);
        stageLayout = findViewById(R.id.outline_stages);
        pointsLayout = findViewById(R.id.outline_points);
    }

    @Override
    protected void initData() {
        lessonId = ClassReportActivity.readLessonId(getIntent().getExtras());
        titleText.setText(LectureInfo2.getLectureTitle(lessonId));
        // Only onSuccess is overridden here; the cards appear when it is called.
        LectureProvider.getInstance().getSyllabus(lessonId, new ProviderCallback<LectureReport>() {
            @Override
            public void onSuccess(LectureReport data) {
                showSyllabus(data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume so that marks set by the class, practice or homework screens
        // show on return; a lecture missing from LectureInfo2 gives null.
        stageLayout.setLectureStatus(LectureInfo2.getLectureStatus(lessonId));
    }

    private void showSyllabus(LectureReport report) {
        // Clearing first keeps a repeated success from doubling the cards.
        pointsLayout.removeAllViews();
        if (report.lectureInfo == null || report.lectureInfo.syllabus == null) {
            return;
        }
        for (LectureReport.SyllabusItem item : report.lectureInfo.syllabus) {
            OutlinePointsView card = new OutlinePointsView(this);
            card.setPoints(item.category, item.contents);
            ClassReportActivity.addCard(pointsLayout, card);
        }
    }

    @Override
    protected void initListeners() {
        stageLayout.setLearnStageListener(this);
    }

    private void open(String route) {
        // The class, practice and homework routes get lecture_id, plus teacher_id and
        // lecture_title from LectureInfo2 (-1 and "" for an unknown lecture), marked as entered
        // from the cover.
        com.bytedance.router.h.a(this, route)
                .a("lecture_id", lessonId)
                .a("teacher_id", LectureInfo2.getTeacherId(lessonId))
                .a("lecture_title", LectureInfo2.getLectureTitle(lessonId))
                .a("lesson_enter_from", "cover")
                .a();
    }

    @Override
    public void onTeachClick() {
        open("//teach/have_class");
    }

    @Override
    public void onPrepareClick() {
        open("//teach/prepare");
    }

    @Override
    public void onPracticeClick() {
        open("//teach/homework");
    }

    @Override
    public void onReportClick() {
        // The report route takes the id under lesson_id as a long, the form readLessonId tries
        // first.
        com.bytedance.router.h.a(this, "//teach/classreport").a("lesson_id", lessonId).a();
    }
}
