/*
 * Drives the home screen and the unit list through the app's real activities under Robolectric,
 * with the UI steps a user would take. Each test either signs in or seeds the visitor preferences,
 * starts a Host on the launcher intent, taps views or named texts, and then checks three things:
 * the text on screen, the intents of opened routes, and the shared preferences. It also checks the
 * Backend rule's log of served requests. opened() matches the router's last log line against the
 * activity on top, then finishes that activity so MainActivity resumes for the next step. Failures
 * prepared with failNext must be set before the request they target.
 */
package com.edu.android.aikid.teach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.entity.Jewel;
import com.edu.android.aikid.teach.entity.TryPurchaseData;
import com.edu.android.aikid.teach.provider.JewelProvider;
import com.edu.android.aikid.teach.provider.PurchaseProvider;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.provider.ProviderCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The home screen (TeachFragment in MainActivity) and the unit list it opens, started as the user
 * does against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class TeachFragmentTest {
    /**
     * JUnit builds the class anew for each test method, so each test gets its own Backend rule,
     * whose server the tests query through served() and prime through failNext().
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Every helper below reads the top activity through this one host, so tests that start the app
     * again keep using it.
     */
    private final Host host = new Host(true);

    /**
     * Runs before each test and before any screen starts, so the grant is already in place when
     * the first lesson route is followed.
     */
    @Before
    public void granted() {
        // the route interceptor of the lessons lets them open once the permissions are granted
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The signed-in user's preferences (mode 0 is Context.MODE_PRIVATE). Tests read level_id and
     * unit_id here and write the gift flag here.
     */
    private static SharedPreferences user() {
        return Host.app().getSharedPreferences("user_sp", 0);
    }

    /**
     * The visitor's preferences, holding visitor_course_id, visitor_level_id and visitor_unit_id,
     * which tests seed before the start to choose what a visitor sees.
     */
    private static SharedPreferences visitor() {
        return Host.app().getSharedPreferences("visitor_sp", 0);
    }

    /** Starts the app as the seed's first user, with the profile that the sign-in stored. */
    private void startSignedIn() {
        // Sign-in must come before start, since the home screen reads the stored session and
        // profile when it first loads its list.
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        host.start(Host.launcherIntent());
    }

    /**
     * Looks the list up on whatever activity is on top, so callers first make sure MainActivity is
     * back in front.
     */
    private RecyclerView lectures() {
        return (RecyclerView) host.top().findViewById(R.id.recyclerview);
    }

    private View card(int position) {
        return lectures().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A missing id or a non-text view throws here instead of failing an assertion.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user taps the view, a second after the last tap. */
    private void tap(View view) {
        // Delegates the spacing of taps to Host.tap, unlike the overload by name, which idles the
        // looper itself.
        host.tap(view);
    }

    /** The user taps what shows as name (a view's id name or text), once it shows. */
    private void tap(String name) {
        // Moving the main looper's clock on a second runs posts delayed up to that long and lets
        // any time gate between taps pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Host.run is given a condition to wait on. IllegalStateException from Screens.tap means
        // no view matches the name yet, so the wait goes on instead of failing.
        host.run(() -> {
            try {
                Screens.tap(host.top(), name);
                return true;
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
        // Lets what the tap set off (a new activity, a dialog, requests) finish before the caller
        // reads the screen.
        host.settle();
    }

    /** The screen that the app's route opened last (the router's line names it), its intent, and back to the screen below. */
    private Intent opened(String route) {
        // Waits until the route has actually put its target above MainActivity.
        host.run(() -> !(host.top() instanceof MainActivity));
        // The router logs one line per open, shaped as "open <route> ... -> <class>", and the last
        // line must belong to this open.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmartRouter");
        String last = logs.get(logs.size() - 1).msg;
        Activity target = host.top();
        // The space after the route keeps a shorter route from matching a longer one with the same
        // prefix. The line itself is the failure message, so a mismatch shows it.
        assertTrue(last, last.startsWith("open " + route + " ") && last.endsWith(" -> " + target.getClass().getName()));
        // Finishing the target brings MainActivity back and reruns its onResume, which the test of
        // marks relies on to refresh the cards.
        target.finish();
        host.settle();
        // The intent stays readable after finish, so callers check its extras afterwards.
        return target.getIntent();
    }

    /**
     * Turns a callback-style provider call into a return value. The callback writes into a
     * one-slot array, which the lambda may change though the reference is final, and Host.await
     * polls until the slot is filled.
     */
    private <T> T await(java.util.function.Consumer<ProviderCallback<T>> request) {
        Object[] answer = new Object[1];
        // Only onSuccess is overridden, and a null result leaves the slot empty, so in either case
        // the wait does not end on the result.
        request.accept(new ProviderCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answer[0] = data;
            }
        });
        Host.await(() -> answer[0] != null);
        // The cast is unchecked because the slot holds Object; the caller fixes T, as in
        // this.<Jewel>await.
        @SuppressWarnings("unchecked") T data = (T) answer[0];
        return data;
    }

    /**
     * The stored unit has six lectures. Card 1 is lecture 1002, with title "Unit 1 Lesson 2" and
     * name "Colours".
     */
    @Test
    public void theHomeScreenListsTheLecturesOfTheStoredUnitWithTheHeaderAndTheJewels() {
        startSignedIn();
        assertEquals(6, lectures().getAdapter().getItemCount());
        assertEquals("Unit 1 Lesson 2", text(card(1), R.id.title));
        assertEquals("Colours", text(card(1), R.id.lecture_name));
        assertEquals("Level1 Unit 1", text(host.top().getWindow().getDecorView(), R.id.choose_level_unit));
        assertEquals("Hello English", text(host.top().getWindow().getDecorView(), R.id.choose_course));
        assertEquals("小明", text(host.top().getWindow().getDecorView(), R.id.name));
        assertEquals("50", text(host.top().getWindow().getDecorView(), R.id.jewel_count));
        // a new user with 50 jewels sees the entry's animation instead of the icon
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.jewel_entry_lottie).getVisibility());
        // the cache that the other screens read
        assertEquals(2, LectureInfo2.getTeacherId(1002));
        // The cached title is the card's title and name joined by one space: "Unit 1 Lesson 2" + "
        // " + "Colours".
        assertEquals("Unit 1 Lesson 2 Colours", LectureInfo2.getLectureTitle(1002));
    }

    /**
     * Cards 0 to 2 carry statuses 0, 1 and 2 in that order, and each status opens its own route
     * with lecture_id 1001 + status.
     */
    @Test
    public void eachStatusOpensItsRouteWithItsExtrasAndTheCardItsOutline() {
        startSignedIn();
        String[] routes = {"//teach/have_class", "//teach/prepare", "//teach/homework"};
        String[] titles = {"Unit 1 Lesson 1 Hello!", "Unit 1 Lesson 2 Colours"};
        // For status 1: route //teach/prepare, lecture_id 1002, teacher_id 2 (odd statuses give 2,
        // even give 1), lecture_title "Unit 1 Lesson 2 Colours", and no homework_from, which only
        // status 2 sends, as "home".
        for (int status = 0; status < 3; status++) {
            tap(card(status).findViewById(R.id.lesson_button));
            Intent intent = opened(routes[status]);
            assertEquals(1001 + status, intent.getLongExtra("lecture_id", -1));
            assertEquals(status % 2 == 0 ? 1 : 2, intent.getLongExtra("teacher_id", -1));
            assertEquals("cover", intent.getStringExtra("lesson_enter_from"));
            assertEquals(status < 2 ? titles[status] : null, intent.getStringExtra("lecture_title"));
            assertEquals(status == 2 ? "home" : null, intent.getStringExtra("homework_from"));
        }
        // Card 3's button opens the outline, and so does a tap on the body of card 1. Both pass
        // lesson_id instead of lecture_id.
        tap(card(3).findViewById(R.id.lesson_button));
        assertEquals(1004, opened("//teach/classoutline").getLongExtra("lesson_id", -1));
        tap(card(1));
        assertEquals(1002, opened("//teach/classoutline").getLongExtra("lesson_id", -1));
    }

    @Test
    public void anAffordableLectureIsBoughtAtOnceAndOpens() {
        startSignedIn();
        tap(card(4).findViewById(R.id.lesson_button));
        assertEquals(1005, opened("//teach/have_class").getLongExtra("lecture_id", -1));
        Jewel jewel = this.<Jewel>await(cb -> JewelProvider.getInstance().fetchJewel(cb));
        // The user starts with 50 jewels, as the first test shows, so 50 - 20 means the lecture
        // cost 30.
        assertEquals(20, jewel.getBalance());
        // This direct tryPurchase is the second of the two try_to_purchase POSTs counted below.
        TryPurchaseData again = this.<TryPurchaseData>await(cb -> PurchaseProvider.getInstance().tryPurchase(1005, 1, cb));
        assertFalse(again.needBuy());
        // bought, and marked so: the next tap opens it without asking the server
        tap(card(4).findViewById(R.id.lesson_button));
        opened("//teach/have_class");
        // Two POSTs: the first tap's purchase and the direct call above. The second tap sends
        // none.
        assertEquals(2, Collections.frequency(backend.server.served(), "POST /data-edu/product/try_to_purchase/ -> err_no 0"));
    }

    @Test
    public void theGiftDialogShowsOnceAfterTheListLoads() {
        Host.signIn("demo-session-1", 10001);
        // The flag is written before the start, so the home screen finds it once its list has
        // loaded.
        user().edit().putBoolean("user_need_show_present", true).commit();
        startSignedIn();
        assertEquals("收下啦", ((TextView) Screens.find(host.top(), "pop_button")).getText().toString());
        // The flag is cleared as soon as the dialog shows, before it is dismissed, so no later
        // start or resume shows it again.
        assertFalse(user().getBoolean("user_need_show_present", true));
        tap("收下啦");
        assertEquals(null, Screens.find(host.top(), "收下啦"));
        // A trip to the profile and back resumes the home screen. The dialog must not come back,
        // and the gift message must have been fetched once.
        tap(host.top().findViewById(R.id.profile));
        opened("//mine/mine");
        assertEquals(null, Screens.find(host.top(), "收下啦"));
        assertEquals(1, Collections.frequency(backend.server.served(), "GET /ey/money/v1/get_gift_message -> err_no 0"));
    }

    @Test
    public void anOfflineCourseShowsTheOfflineViewAndAFailedLoadTheRetryThatReloads() {
        // The server reports course 13 as offline, so the header shows 未选择, the offline text shows
        // and the success view stays hidden.
        visitor().edit().putString("visitor_course_id", "13").putString("visitor_level_id", "1")
                .putString("visitor_unit_id", "131").commit();
        host.start(Host.launcherIntent());
        assertEquals("未选择", text(host.top().getWindow().getDecorView(), R.id.choose_level_unit));
        assertTrue(Screens.find(host.top(), "选择的课程已下线，快去看看别的吧!") != null);
        assertEquals(View.GONE, host.top().findViewById(R.id.load_list_success_view).getVisibility());

        // another unit, whose list fails twice (the request and its one retry)
        backend.server.failNext("/ey/lecture/v1/list", 2);
        // Changing the stored unit while the unit list is open makes the home screen load unit 101
        // when MainActivity resumes.
        visitor().edit().putString("visitor_unit_id", "101").commit();
        tap(host.top().findViewById(R.id.choose_class));
        Activity units = host.top();
        // Closing the unit list without a pick returns to the home screen, whose load uses up both
        // prepared failures.
        units.finish();
        host.settle();
        assertTrue(Screens.find(host.top(), "数据加载异常，请检查网络") != null);
        // On a failed load the header falls back to "-", unlike the offline case above.
        assertEquals("-", text(host.top().getWindow().getDecorView(), R.id.choose_level_unit));
        // Both failures are spent, so the retry's request succeeds and the list replaces the error
        // view.
        tap("error_retry");
        assertEquals(6, lectures().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.load_list_success_view).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.load_list_error_view).getVisibility());
    }

    @Test
    public void aVisitorChoosesATextbookInTheGuideAndTheListOfItsFirstUnitLoads() {
        // With no stored course a visitor gets the textbook guide. Picking a textbook posts the
        // course update and stores course 11 and level 1.
        host.start(Host.launcherIntent());
        tap("Hello English 1");
        assertTrue(backend.server.served().contains("POST /ey/lecture/v1/course/update -> err_no 0"));
        assertEquals("11", visitor().getString("visitor_course_id", ""));
        assertEquals("1", visitor().getString("visitor_level_id", ""));
        // the list's fetch follows the course update: on a busy machine it may outlast the settling
        host.run(() -> lectures().getAdapter().getItemCount() > 0);
        assertEquals(6, lectures().getAdapter().getItemCount());
        assertEquals("Hello!", text(card(0), R.id.lecture_name));
        // a visitor's tap opens the lecture with no purchase check
        tap(card(5).findViewById(R.id.lesson_button));
        // Card 5 is lecture 1006, and a visitor's tap reaches have_class with no try_to_purchase
        // before it.
        assertEquals(1006, opened("//teach/have_class").getLongExtra("lecture_id", -1));
    }

    @Test
    public void theUnitListChangesTheLevelThenAUnitIsPickedAndTheHomeListFollows() {
        startSignedIn();
        tap(host.top().findViewById(R.id.choose_class));
        assertTrue(host.top() instanceof UnitHostActivity);
        assertEquals("Hello English Level1", text(host.top().getWindow().getDecorView(), R.id.unit_level));
        tap("unit_level");
        tap("Level 2");
        tap("Hello English 2");
        assertEquals("2", user().getString("level_id", ""));
        // The default "0" tells an empty stored value apart from a missing key.
        assertEquals("", user().getString("unit_id", "0"));
        assertEquals("Hello English Level2", text(host.top().getWindow().getDecorView(), R.id.unit_level));
        // back without a pick stores the new level's first unit
        host.top().onBackPressed();
        host.settle();
        // Back with no pick stores 201, the first unit of level 2, and the home list reloads to
        // its first lecture.
        assertEquals("201", user().getString("unit_id", ""));
        assertEquals("My Bag", text(card(0), R.id.lecture_name));

        tap(host.top().findViewById(R.id.choose_class));
        tap("unit_level");
        tap("Level 1");
        tap("Hello English 1");
        tap("Unit 2 My Family");
        // Picking a unit stores it, closes the unit list and reloads the home list, where unit 102
        // has two lectures.
        assertEquals("102", user().getString("unit_id", ""));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, lectures().getAdapter().getItemCount());
        assertEquals("Mum and Dad", text(card(0), R.id.lecture_name));
        assertEquals("Level1 Unit 2", text(host.top().getWindow().getDecorView(), R.id.choose_level_unit));
    }

    @Test
    public void backAfterTheNewLevelsUnitsFailedToLoadStoresNoUnitOfTheOldLevel() {
        startSignedIn();
        tap(host.top().findViewById(R.id.choose_class));
        tap("unit_level");
        tap("Level 2");
        // Only the new level's unit list fails, and only once; the level is still stored.
        backend.server.failNext("/ey/lecture/v1/unit/list", 1);
        tap("Hello English 2");
        assertEquals("2", user().getString("level_id", ""));
        host.top().onBackPressed();
        host.settle();
        // With no units loaded there is no first unit to store, so back keeps the empty unit_id
        // instead of the old level's unit.
        assertEquals("", user().getString("unit_id", "0"));
    }

    @Test
    public void aVisitorsUnitIsStoredUnderTheVisitorKey() {
        // A visitor with a course and level but no unit. The pick must land in visitor_sp and
        // leave user_sp without a unit_id key.
        visitor().edit().putString("visitor_course_id", "11").putString("visitor_level_id", "1").commit();
        host.start(Host.launcherIntent());
        tap(host.top().findViewById(R.id.choose_class));
        tap("Unit 2 My Family");
        assertEquals("102", visitor().getString("visitor_unit_id", ""));
        assertFalse(user().contains("unit_id"));
        assertEquals("Mum and Dad", text(card(0), R.id.lecture_name));
    }

    @Test
    public void theUnitRouteWithItsOfflineParameterReachesTheUnitListWhichOpensTheLevelDialog() {
        startSignedIn();
        // Opens //teach/unit from code, not by a tap, with the lecture_Offline extra set to true.
        // The unit list then shows the level dialog by itself, so "Level 2" appears with no tap on
        // unit_level.
        com.bytedance.router.h.a(host.top(), "//teach/unit").a("lecture_Offline", true).a();
        host.settle();
        assertTrue(host.top() instanceof UnitHostActivity);
        assertTrue(host.top().getIntent().getBooleanExtra("lecture_Offline", false));
        host.run(() -> Screens.find(host.top(), "Level 2") != null);
    }

    @Test
    public void theJewelEntryOpensTheJewelCardAndALargeBalanceShowsAsTenWan() {
        startSignedIn();
        tap(host.top().findViewById(R.id.jewel_entry));
        Intent card = opened("//browser/webview");
        assertEquals(ApiHost.getHost() + "/data-edu/aikid-gem/card/", card.getStringExtra("url"));
        assertEquals("landscape", card.getStringExtra("orientation"));
        // the tap ends the entry's animation for good
        assertEquals(View.GONE, host.top().findViewById(R.id.jewel_entry_lottie).getVisibility());

        // The second session's larger balance shows as 10万+ once the header refreshes, which
        // happens on the resume after the profile screen closes.
        Host.signIn("demo-session-2", 10002);
        tap(host.top().findViewById(R.id.profile));
        opened("//mine/mine");
        assertEquals("10万+", text(host.top().getWindow().getDecorView(), R.id.jewel_count));
    }

    @Test
    public void marksOfTheOtherScreensAdvanceTheCardsOnTheNextResume() {
        startSignedIn();
        assertEquals("去上课", text(card(0), R.id.lesson_button));
        LectureInfo2.markLessonEnded(1001);
        LectureInfo2.markPrepareEntered(1002);
        LectureInfo2.markHomeworkFinished(1003);
        // 9999 is in no card, and the last assertion shows that no status is kept for it.
        LectureInfo2.markLessonEnded(9999);
        tap(host.top().findViewById(R.id.profile));
        opened("//mine/mine");
        // Each marked card moves one step, shown by its button's new text: lecture 1001 after its
        // lesson ended, 1002 after prepare was entered, 1003 after homework was finished.
        assertEquals("去练习", text(card(0), R.id.lesson_button));
        assertEquals("做作业", text(card(1), R.id.lesson_button));
        assertEquals("看报告", text(card(2), R.id.lesson_button));
        assertEquals(null, LectureInfo2.getLectureStatus(9999));
    }
}
