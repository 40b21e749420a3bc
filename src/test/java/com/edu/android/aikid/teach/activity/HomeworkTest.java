/*
 * Drives the homework web page inside HomeworkHostActivity, opened either from the home screen's
 * lesson button or by a route call with the report's extras. No script runs in the page, so each
 * test plays its part: it fires the WebView client callbacks for progress and errors, and it makes
 * bridge calls through BrowserTest.call. It then checks the loaded url, the messages sent back to
 * the page, analytics events read from the AnalyticsUtils log tag, the lecture's status in
 * LectureInfo2, and the monitor events at the backend. openFromHome, card, call and event are the
 * steps the tests share.
 */
package com.edu.android.aikid.teach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.browser.BrowserTest;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.common.config.ApiHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * The homework page (//teach/homework) as the home screen opens it, its page driven as a page
 * drives the JS bridge: each call a "bytedance://" url that the page loads.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class HomeworkTest {
    @Rule
    public final Backend backend = new Backend();

    private final Host host = new Host(true);
    /**
     * The homework list page; tests compare loaded urls against it with the query appended.
     */
    private final String list = ApiHost.getHost() + "/falcon/ey_inapp/homework-list.html";

    /**
     * findViewHolderForAdapterPosition gives null for a position that isn't laid out, so callers
     * make sure the list is filled first.
     */
    private View card(int position) {
        RecyclerView lectures = host.top().findViewById(R.id.recyclerview);
        return lectures.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The seed's first user taps the homework action of the lecture in status 2 (1003). */
    private WebView openFromHome() {
        // The url later shows these sign-in values as material_id=11 and grade_id=1.
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        host.start(Host.launcherIntent());
        // Idles one second so the home screen can load its course and lectures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the list's fetch follows the course update: on a busy machine it may outlast the idling
        host.run(() -> ((RecyclerView) host.top().findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 2);
        // Position 2 is lecture 1003, whose button opens its homework.
        card(2).findViewById(R.id.lesson_button).performClick();
        host.settle();
        assertTrue(host.top() instanceof HomeworkHostActivity);
        // The page that the tests drive.
        return host.top().findViewById(R.id.webview);
    }

    /**
     * The assertion makes a bridge call that does not go through fail the test at once; "cb" is
     * the callback id.
     */
    private static void call(WebView page, String func, String params) {
        assertTrue(BrowserTest.call(page, func, params, "cb"));
    }

    /** The params of the last analytics event of that name, or null. */
    private static JSONObject event(String name) throws Exception {
        // Searches newest first, so the last event with that name wins.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AnalyticsUtils");
        for (int i = logs.size() - 1; i >= 0; i--) {
            // Each log message is the name, a space, then the JSON params; the space keeps
            // "enter_x" from matching "enter_xy ...".
            if (logs.get(i).msg.startsWith(name + " ")) {
                // The JSON starts after the name and the space.
                return new JSONObject(logs.get(i).msg.substring(name.length() + 1));
            }
        }
        return null;
    }

    @Test
    public void theHomeworkActionOpensTheListOfItsLectureWhichShowsOnceLoaded() throws Exception {
        WebView page = openFromHome();

        // The list url carries lessonId and the signed-in material and grade, with unit_id=0.
        assertEquals(list + "?lessonId=1003&material_id=11&grade_id=1&unit_id=0", shadowOf(page).getLastLoadedUrl());
        // A visit that starts from the home card logs enter_from "cover".
        assertEquals("cover", event("enter_main_video").getString("enter_from"));
        assertEquals("1003", event("enter_main_video").getString("lesson_id"));

        // Progress 100 counts as the page having loaded.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // The page is shown only after a delay, so the test idles 500 ms before checking for
        // app.show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app.show", BrowserTest.lastMessage(page).getString("event"));
        assertEquals(View.GONE, host.top().findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void finishHomeworkMarksTheLectureDoneWhichTheHomeListShowsAfterGoBack() throws Exception {
        WebView page = openFromHome();
        // Kept so the test can check that it finishes after goBack.
        Activity homework = host.top();

        // The page's log of enter_homework_finish is what makes finish_main_video report
        // chapter_finished "yes".
        call(page, "sendLogV3", "{\"eventName\":\"enter_homework_finish\",\"params\":{}}");
        assertEquals("yes", event("finish_main_video").getString("chapter_finished"));
        call(page, "app.finishHomework", "{\"lesson_id\":\"1003\"}");
        // finishHomework sets the practice status of lecture 1003 to 1.
        assertEquals(1, LectureInfo2.getLectureStatus(1003).getPractice());

        call(page, "goBack", "{}");
        host.settle();
        assertTrue(homework.isFinishing());
        // The home card's button text changes once the homework is done.
        assertEquals("看报告", ((TextView) card(2).findViewById(R.id.lesson_button)).getText().toString());
        // the finish came from the page, so the close logs no unfinished visit
        assertEquals("yes", event("finish_main_video").getString("chapter_finished"));
    }

    @Test
    public void fromTheReportTheListOpensDoneAtTheItemAndLeftUnfinishedLogsSo() throws Exception {
        // the route with the extras of the report's homework grid
        com.bytedance.router.h.a(Host.app(), "//teach/homework").a("lecture_id", 1003L).a("homework_from", "report")
                .a("homework_index", 2).a();
        // Lets the routed activity reach the top before its WebView is read.
        host.settle();
        WebView page = host.top().findViewById(R.id.webview);

        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(list + "?lessonId=1003&"));
        // homework_from "report" adds status=done, and homework_index 2 adds index=2.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&status=done&index=2"));
        assertEquals("report", event("enter_main_video").getString("enter_from"));
        // Leaving through the exit button without finishing logs chapter_finished "no".
        host.top().findViewById(R.id.exit_iv).performClick();
        host.settle();
        assertEquals("no", event("finish_main_video").getString("chapter_finished"));
    }

    @Test
    public void aPageThatFailsIsReportedAsAWhiteScreenOnline() {
        WebView page = openFromHome();

        // Fakes a name-not-resolved failure for the list url.
        shadowOf(page).getWebViewClient().onReceivedError(page, BrowserTest.request(list), BrowserTest.nameNotResolved());
        // Polls until the backend's monitor has a homework_whitescreen_new event with status 7
        // that names the error.
        Host.await(() -> backend.server.monitor.events("homework_whitescreen_new").stream()
                .anyMatch(event -> event.get("status").getAsInt() == 7
                        && event.toString().contains("ERR_NAME_NOT_RESOLVED")));
    }
}
