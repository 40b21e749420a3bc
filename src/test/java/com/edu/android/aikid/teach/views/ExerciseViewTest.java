package com.edu.android.aikid.teach.views;

import static com.edu.android.aikid.browser.BrowserTest.answer;
import static com.edu.android.aikid.browser.BrowserTest.call;
import static com.edu.android.aikid.browser.BrowserTest.lastMessage;
import static com.edu.android.aikid.browser.BrowserTest.nameNotResolved;
import static com.edu.android.aikid.browser.BrowserTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.config.ApiHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A quiz of the class in ExerciseView, made as the class makes it (the exercise command's url:
 * ApiHost's base and its falcon_uri, with the class's ids and combo), against the backend
 * stand-in's quiz page. The device's WebView runs no script here: the page's calls are the
 * "bytedance://" urls that it loads, its loading the progress that the WebView reports.
 */
@RunWith(AppTestRunner.class)
public class ExerciseViewTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * The question_id 7 and lesson_id 1001 here are the ids that the submit call below must carry.
     */
    private final String quiz = ApiHost.getBaseUrl() + "falcon/ey_inapp/quiz.html?question_id=7"
            + "&material_id=1&grade_id=2&unit_id=3&lesson_id=1001&combo=2";
    private final List<String> told = new CopyOnWriteArrayList<>();

    private WebView open(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExerciseView view = new ExerciseView(activity);
        activity.setContentView(view);
        // Each callback becomes one line in told, so the tests can assert their order as well as
        // their content.
        view.setListener(new ExerciseView.ExerciseJsListener() {
            @Override
            public void onPageFinished(String url) {
                told.add("loaded " + url);
            }

            @Override
            public void onPageError(String url, String msg) {
                told.add("failed " + msg);
            }

            @Override
            public void onJsEvent(String category, Map<String, String> params, List<com.bytedance.retrofit2.a.b_2> extra) {
                // The TreeMap sorts the parameters by key, so the string compared below does not
                // depend on the map's own order.
                told.add(category + " " + new TreeMap<>(params));
            }
        });
        view.loadUrl(url);
        // The view is shown only after the page reports loaded, with a 500 ms delay.
        view.showWhenReady();
        return view.findViewById(R.id.webview);
    }

    @Test
    public void aQuizOpensItsPageShowsItOnceLoadedAndHandsOnEachSubmittedAnswer() throws Exception {
        WebView page = open(quiz);
        // Asserting this exact URL checks that the view loads what it was given, with the whole
        // query string.
        assertEquals(quiz, shadowOf(page).getLastLoadedUrl());

        // loaded: the class is told, and the page is shown half a second later
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // Progress 100 counts as the page finishing, because no script runs and so no load
        // callback comes from the page.
        assertEquals(List.of("loaded " + quiz), told);
        // The show message is posted 500 ms after loading, so it arrives only once the main looper
        // is idled past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app.show", lastMessage(page).getString("event"));

        // the child's first answer, right: posted to the server and handed to the class's combo
        assertTrue(call(page, "app.fetch", "{\"url\":\"" + ApiHost.getHost() + "/data-edu/question/submit/\","
                + "\"method\":\"POST\",\"data\":{\"question_id\":\"7\",\"lesson_id\":\"1001\",\"answer_count\":\"1\","
                + "\"is_right\":\"1\",\"type\":\"choice\"}}", "cb2"));
        // Index 0 holds the "loaded" line, so the answer is the second thing the class is told.
        assertEquals("/data-edu/question/submit/ {answer_count=1, is_right=1, lesson_id=1001, question_id=7, type=choice}",
                told.get(1));
        // The server's reply is nested data.data; answers is 1 because this is the child's first
        // answer.
        assertEquals(1, answer(page, "cb2").getJSONObject("data").getJSONObject("data").getInt("answers"));
    }

    @Test
    public void aQuizPageThatFailsToLoadIsReportedAndNeverShown() throws Exception {
        WebView page = open(quiz);

        // -2 is the WebView error code for a name that cannot be resolved.
        shadowOf(page).getWebViewClient().onReceivedError(page, request(quiz), nameNotResolved());
        assertEquals(List.of("failed ErrorCode: -2 description: net::ERR_NAME_NOT_RESOLVED"), told);
        // This is a second past the 500 ms show delay, so a show that had been scheduled would
        // already have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(lastMessage(page).has("event"));
    }
}
