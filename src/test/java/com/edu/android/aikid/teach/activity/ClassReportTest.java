/*
 * Drives the class report and class outline screens through a signed-in host and checks what they
 * show and where they lead. Each test signs a user in, reaches a screen by a deep link, by a route
 * call with extras, or by tapping a home card, then polls with until before asserting, because the
 * screens fill their content in after they open. The static helpers stars and texts turn the
 * filled score stars and the text views of point or syllabus cards into plain values. They are
 * package-visible so that other tests can use them.
 */
package com.edu.android.aikid.teach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.aikid.teach.report.view.OutlinePointsView;
import com.edu.android.aikid.teach.report.view.ScoreOutlineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The class report (//teach/classreport) and the class outline (//teach/classoutline) against the
 * backend stand-in's seeded reports; the report of a class that ran is HaveClassTest's.
 */
@RunWith(AppTestRunner.class)
public class ClassReportTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh Host.
     */
    private final Host host = new Host(true);

    /**
     * Hands the condition to host.run with a 50 ms Duration; the tests use it before any assertion
     * on content that arrives after the screen starts.
     */
    private void until(BooleanSupplier condition) {
        host.run(condition, Duration.ofMillis(50));
    }

    /** The filled stars of the report's score. */
    static int stars(android.app.Activity report) {
        // A star counts only if its drawable was created from teach_report_score_in; a star with
        // no drawable or a different drawable counts as empty.
        int filled = 0;
        // The five star ids, so the result ranges from 0 to 5; the first test's report gives 4.
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5}) {
            ImageView star = report.findViewById(id);
            // The null check keeps a star without an image from reaching shadowOf.
            if (star.getDrawable() != null
                    && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.teach_report_score_in) {
                filled++;
            }
        }
        return filled;
    }

    /** The texts that the cards of a list (points or syllabus) show, in order. */
    static List<String> texts(View root) {
        // Walks the tree depth-first in child order; only TextViews add entries and other leaves
        // add nothing.
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            // An empty TextView still adds "", which is why the expected lists hold an empty
            // string after the heading.
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theDeepLinksStringLessonIdAndThePracticesLongOneOpenTheReport() {
        Host.signIn("demo-session-1", 10001);
        // Here lesson_id reaches the report as the query text "1004", with status=2.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1249://teach/classreport?lesson_id=1004&status=2")));
        // Both parts are needed: the activity comes up before its title is filled in.
        until(() -> host.top() instanceof ClassReportActivity
                && "Lesson 4 Animals".equals(((TextView) host.top().findViewById(R.id.report_title)).getText().toString()));
        assertEquals(4, stars(host.top()));
        assertEquals("Great job!", ((TextView) host.top().findViewById(R.id.report_comment)).getText().toString());

        // Kept so that host.top() != first can show that a second report has opened.
        android.app.Activity first = host.top();
        // Opens the same route again, this time with lesson_id as the long 1004L rather than text.
        com.bytedance.router.h.a(first, "//teach/classreport").a("lesson_id", 1004L).a();
        until(() -> host.top() != first && ((ViewGroup) host.top().findViewById(R.id.report_points)).getChildCount() == 1);
        assertTrue(((ViewGroup) host.top().findViewById(R.id.report_points)).getChildAt(0) instanceof ScoreOutlineView);
        // The score card's texts run heading, an empty text, then word and percent pairs.
        assertEquals(List.of("Words", "", "cat", "80%", "dog", "100%"), texts(host.top().findViewById(R.id.report_points)));
    }

    @Test
    public void aHomeworkItemOfTheReportOpensTheHomeworkAtItsIndex() {
        Host.signIn("demo-session-1", 10001);
        // lesson_id is passed as the String "1001" here.
        com.bytedance.router.h.a(Host.app(), "//teach/classreport").a("lesson_id", "1001").a();
        host.settle();
        // Seven grid children, one per quiz of the lesson.
        until(() -> host.top() instanceof ClassReportActivity
                && ((GridLayout) host.top().findViewById(R.id.homework_grid)).getChildCount() == 7);
        // 4 of the 7 quizzes right at least once
        assertEquals("57", ((TextView) host.top().findViewById(R.id.score_second)).getText().toString()
                + ((TextView) host.top().findViewById(R.id.score_third)).getText());
        // score_first is GONE for a two-digit score; score_second and score_third hold 5 and 7,
        // which is 4 of 7 as a whole percentage.
        assertEquals(View.GONE, host.top().findViewById(R.id.score_first).getVisibility());
        GridLayout grid = host.top().findViewById(R.id.homework_grid);
        // Taps the seventh homework item, at index 6.
        host.tap(grid.getChildAt(6));
        assertTrue(host.top() instanceof HomeworkHostActivity);
        Intent homework = host.top().getIntent();
        // The tapped item's index is passed on unchanged.
        assertEquals(6, homework.getIntExtra("homework_index", -1));
        // The String lesson_id of the route reaches the homework as a long.
        assertEquals(1001, homework.getLongExtra("lecture_id", -1));
        assertEquals("report", homework.getStringExtra("homework_from"));
    }

    @Test
    public void aHomeCardOpensTheOutlineWithTheStagesAsLectureInfo2HoldsThemAndTheSyllabus() {
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        // Opens the home screen, whose list holds the lecture cards.
        host.start(Host.launcherIntent());
        RecyclerView lectures = host.top().findViewById(R.id.recyclerview);
        // lecture 1002: taught, neither practised nor its homework done
        host.tap(lectures.findViewHolderForAdapterPosition(1).itemView);
        until(() -> host.top() instanceof ClassOutlineActivity
                && ((ViewGroup) host.top().findViewById(R.id.outline_points)).getChildCount() == 1);
        // The three stage icons in order: teach, prepare, practice. Only teach is finished,
        // because the lecture was taught but not practised.
        int[] status = {R.id.teach_details_teach_status, R.id.teach_details_prepare_status, R.id.teach_details_practice_status};
        int[] expected = {R.drawable.teach_details_icon_finish, R.drawable.teach_details_icon_unfinished,
                R.drawable.teach_details_icon_unfinished};
        for (int i = 0; i < 3; i++) {
            ImageView icon = host.top().findViewById(status[i]);
            assertEquals(expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The report stage is enabled because the lecture was taught.
        assertTrue(host.top().findViewById(R.id.teach_details_report_layout).isEnabled());
        assertTrue(((ViewGroup) host.top().findViewById(R.id.outline_points)).getChildAt(0) instanceof OutlinePointsView);
        // Unlike the score card, the outline card gives a heading followed by the words, with no
        // empty entry.
        assertEquals(List.of("Colours", "red", "blue", "yellow"), texts(host.top().findViewById(R.id.outline_points)));
        // the report stage opens the lecture's report
        Screens.tap(host.top(), "teach_details_report_layout");
        // Lets the activity that the tap started reach the top.
        host.settle();
        assertTrue(host.top() instanceof ClassReportActivity);
        // 1002 is the lecture of the card at position 1.
        assertEquals(1002, host.top().getIntent().getLongExtra("lesson_id", -1));
        // The report stays open rather than closing itself straight away.
        assertFalse(host.top().isFinishing());
    }
}
