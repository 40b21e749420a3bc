/*
 * These tests drive the mine screens in Robolectric the way a user reaches them. Each test either
 * signs in or stays a visitor, starts the launcher and taps the home screen's profile view. It
 * then checks three things: what the profile and settings tabs show, what they send to the Backend
 * rule's server, and what they leave in the "user_sp" preferences. Host owns the running
 * activities and the taps, and Screens.find looks a view up by its name or text. JUnit builds a
 * fresh instance for every test, so no Host state or activity stack carries from one test to the
 * next.
 */
package com.edu.android.aikid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.feedback.activity.FeedBackActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.aikid.mine.activity.MineActivity;
import com.edu.android.aikid.update.UpdateTest;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.depend.api.PlayerService;
import com.edu.android.common.prefs.PreferenceStore;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The mine screens (//mine/mine) as the home screen's profile tap opens them: the profile edit and
 * the settings, against the backend stand-in, whose newest version (3) is newer than the app (1).
 */
@RunWith(AppTestRunner.class)
public class MineTest {
    /**
     * As a JUnit rule it wraps every test method, and its server field is what the assertions
     * query for hits and served requests.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * This is an instance field, so it is rebuilt for each test and every test starts from an
     * empty activity stack.
     */
    private final Host host = new Host(true);

    /**
     * Mode 0 is Context.MODE_PRIVATE. The sign-in and the mine screens keep name, location, avatar
     * and session_key in this file, and the tests read them back from here.
     */
    private static SharedPreferences user() {
        return Host.app().getSharedPreferences("user_sp", 0);
    }

    /** The home screen, as the seed's first user with the profile that the sign-in stored, then the profile tap. */
    private void openMineSignedIn() {
        // The session key and the user id 10001 are stored before any screen starts, so the
        // launcher opens as a signed-in user.
        Host.signIn("demo-session-1", 10001);
        // The profile reads these fields when it opens, and the first test asserts on them.
        // commit() writes synchronously, so the values are in place before host.start creates the
        // activity.
        user().edit().putString("name", "小明").putString("location", "北京").putString("course_id", "11")
                .putString("level_id", "1").putString("phone_key", "13800000001").commit();
        openMine();
    }

    private void openMine() {
        // Starts from the launcher rather than the mine route, so the tap on the home screen's
        // profile view is part of every test.
        host.start(Host.launcherIntent());
        host.tap(host.top().findViewById(com.edu.android.aikid.R.id.profile));
        // A failure here means the profile tap did not open MineActivity, and no later assertion
        // in the test is meaningful.
        assertTrue(host.top() instanceof MineActivity);
    }



    /**
     * Throws if no view has that name or if it is not a TextView, so a renamed view fails loudly
     * instead of comparing against an empty string.
     */
    private String text(String name) {
        return ((TextView) Screens.find(host.top(), name)).getText().toString();
    }

    /**
     * The tap on the nickname brings up the edit field, and setText stands in for typing. Nothing
     * is sent until the profile tab hides or the screen is left, as the tests below show.
     */
    private void editNick(String nick) {
        host.tap("profile_nick_tv");
        ((TextView) Screens.find(host.top(), "profile_edit_nick")).setText(nick);
    }

    /**
     * Writes the given bytes to a temporary .jpg file, which host.pictures then hands back as the
     * camera's result.
     */
    private File picture(byte[] bytes) throws Exception {
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), bytes);
        return picture;
    }

    /**
     * Covers the whole profile round trip: the stored values are shown, a changed nickname and
     * area are posted, and a fresh fetch returns them.
     */
    @Test
    public void theProfilePostsAChangedNicknameAndAreaThatAreReadBack() {
        openMineSignedIn();
        assertEquals("小明", text("profile_nick_tv"));
        assertEquals("北京", text("profile_area"));
        assertEquals("13800000001", text("profile_edit_phone"));
        // the nickname is saved when the profile hides
        editNick("小红");
        // Switching to the settings tab hides the profile, and that is what triggers the nickname
        // save and its toast.
        host.tap("mine_tab_setting");
        assertTrue(ShadowToast.showedToast("修改成功"));
        host.tap("mine_tab_profile");
        // The area picker takes two levels, so a province and then a city give "河北-唐山" joined by a
        // dash.
        host.tap("profile_area");
        host.tap("河北");
        host.tap("唐山");
        assertEquals("河北-唐山", text("profile_area"));
        host.tap("profile_area");
        // A pick that has no second level closes the picker at once and shows the name alone, with
        // no dash.
        host.tap("上海");
        assertEquals("上海", text("profile_area"));

        // Removes the local copies first, so the name and location that come back can only come
        // from the server's stored profile.
        user().edit().remove("name").remove("location").commit();
        // The callback writes into a one-element array because a lambda may only capture
        // effectively final locals.
        boolean[] fetched = new boolean[1];
        ModuleRouter.getService(AccountDepend.class).getuserInfo((success, avatar, response) -> fetched[0] = success);
        // Host.await polls until the callback has run, since getuserInfo answers asynchronously.
        Host.await(() -> fetched[0]);
        assertEquals("小红", user().getString("name", ""));
        assertEquals("上海", user().getString("location", ""));
    }

    /**
     * The server refuses the word, and both the screen and the preferences must fall back to the
     * previous nickname.
     */
    @Test
    public void aNicknameWithASensitiveWordIsRefusedAndTheOldOneComesBack() {
        openMineSignedIn();
        editNick("大笨蛋");
        host.tap("mine_tab_setting");
        assertTrue(ShadowToast.showedToast("昵称中包含敏感词，请重新输入"));
        host.tap("mine_tab_profile");
        assertEquals("小明", text("profile_nick_tv"));
        assertEquals("小明", user().getString("name", ""));
    }

    @Test
    public void aNicknameAgainstTheRuleIsNotPosted() {
        openMineSignedIn();
        // An 11-character nickname breaks the rule. The zero count of post_info hits proves the
        // check runs on the device, before any request is sent.
        editNick("小明明明明明明明明明明");
        host.tap("mine_tab_setting");
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.nick_nomatch_rule)));
        assertEquals(0, backend.server.hits("/ey/user/v1/post_info"));
    }

    /**
     * Leaving through the back button must save the edit in the same way a tab switch does.
     */
    @Test
    public void leavingTheScreenSavesTheNicknameBeingEdited() {
        openMineSignedIn();
        editNick("小刚");
        // back_container closes MineActivity, so the home screen is on top again.
        host.tap("back_container");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("小刚", user().getString("name", ""));
    }

    @Test
    public void anAvatarTakenWithTheCameraIsCroppedUploadedAndShown() throws Exception {
        // The upload is checked by comparing lengths, so these six bytes must come back as six
        // bytes from the avatar URL.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 9, 9, (byte) 0xff, (byte) 0xd9};
        // The file is registered before the screen opens, so the camera step that the "拍照" tap
        // starts returns it without a real camera.
        host.pictures(picture(bytes));
        openMineSignedIn();
        host.tap("profile_edit_head");
        host.tap("拍照");
        String url = user().getString("avatar", "");
        // The stored avatar URL must point at the test server, which proves the upload response
        // was saved.
        assertTrue(url, url.startsWith(backend.server.url()));
        // Reading the URL back goes through the test server, so its length check confirms the
        // bytes survived the crop and the upload.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(bytes.length, in.readAllBytes().length);
        }
        assertTrue(ShadowToast.showedToast("头像上传成功"));
        // The drawee's controller is turned into a string so the test can see that the view is
        // loading the uploaded URL.
        assertTrue(String.valueOf(((SimpleDraweeView) Screens.find(host.top(), "profile_edit_head")).getController()).contains(url));
    }

    /**
     * Recreation must not leave a second profile sitting under the settings tab.
     */
    @Test
    public void aRecreatedScreenKeepsOneProfileAndOneSettingsForItsTabs() {
        openMine();
        // recreate() rebuilds MineActivity together with its saved fragments, and settle lets the
        // rebuild finish before the tab tap.
        host.top().recreate();
        host.settle();
        host.tap("mine_tab_setting");
        // If a duplicate profile survived the recreation, its nickname view would be found here on
        // the settings tab.
        assertNull(Screens.find(host.top(), "profile_nick_tv"));
        assertNotNull(Screens.find(host.top(), "feedback_container"));
    }

    /**
     * The logout needs two taps: the row opens a confirmation, and exit_tv confirms it.
     */
    @Test
    public void logoutFromTheSettingsEndsTheSessionAndTheHomeScreenShowsTheVisitor() {
        openMineSignedIn();
        host.tap("mine_tab_setting");
        host.tap("logout_container");
        host.tap("exit_tv");
        // Removing session_key is what turns the user into a visitor.
        assertFalse(user().contains("session_key"));
        assertTrue(host.top() instanceof MainActivity);
        // The visitor name comes from the settings preferences, and the string resource is used
        // when that key is unset. The home screen's name view must show whichever of the two
        // applies.
        assertEquals(PreferenceStore.getSettingPrefs(Host.app()).getString("app_visitor_name",
                Host.app().getString(com.edu.android.aikid.R.string.teach_temp_user_name)), text("name"));
        // The jewel entry is only for signed-in users, so it must be gone once the home screen
        // shows the visitor.
        assertEquals(View.GONE, host.top().findViewById(com.edu.android.aikid.R.id.jewel_entry).getVisibility());
    }

    /**
     * Runs without a sign-in, so the settings tab is built for a visitor.
     */
    @Test
    public void aVisitorHasNoLogoutRowAndTheRowsOpenTheirPages() {
        openMine();
        host.tap("mine_tab_setting");
        assertNull(Screens.find(host.top(), "logout_container"));
        FrameLayout.LayoutParams scroll = (FrameLayout.LayoutParams) Screens.find(host.top(), "container_scrollview").getLayoutParams();
        // With the logout row missing, the scroll area must have equal top and bottom margins.
        assertEquals(scroll.topMargin, scroll.bottomMargin);

        host.tap("feedback_container");
        assertTrue(host.top() instanceof FeedBackActivity);
        // Closes the feedback page by hand and settles, so that MineActivity is on top before the
        // next row is tapped.
        host.top().finish();
        host.settle();
        host.tap("about_container");
        // The about row routes to //mine/about. No activity answers that route, so the router only
        // logs it and the screen stays put.
        assertTrue(Host.logged("SmartRouter", "no route for //mine/about"));
        // Each pair is a page key and its expected title. The key builds both the row name and the
        // fixed in-app URL, for example "agreement" gives agreement_container and
        // …/inapp/agreement.html.
        for (String[] page : new String[][]{{"agreement", "用户协议"}, {"privacy", "用户隐私"}}) {
            host.tap(page[0] + "_container");
            assertEquals("https://www.learning-app.example/site/inapp/" + page[0] + ".html",
                    shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals(page[1], text("agree_title"));
            host.tap("title_back_container");
        }
        Intent[] market = new Intent[1];
        // Intercepts the ACTION_VIEW intent that would leave the app, and records it so its data
        // can be checked.
        host.outside(Intent.ACTION_VIEW, intent -> {
            market[0] = intent;
            return null;
        });
        host.tap("mard_us_container");
        // The rating row must open the store page for the app's own package.
        assertEquals("market://details?id=com.edu.android.aikid", market[0].getDataString());
    }

    @Test
    public void theVersionRowWithANewerVersionShowsTheUpdateDialog() {
        boolean[] checked = new boolean[1];
        // The listener is registered before the screen opens, so the version check made at startup
        // is not missed.
        ModuleRouter.getService(PlayerService.class).registerVersionCheckedListener(() -> checked[0] = true);
        openMineSignedIn();
        // Waits for the version check, whose result the update dot and the dialog below depend on.
        Host.await(() -> checked[0]);
        Dialog atStart = UpdateTest.shownDialogWith(com.edu.android.aikid.R.id.dialog_button_update);
        // The check at startup may already have shown the update dialog. It is dismissed here so
        // that the dialog found at the end can only come from the version row.
        if (atStart != null) {
            atStart.dismiss();
        }
        host.tap("mine_tab_setting");
        assertEquals(View.VISIBLE, Screens.find(host.top(), "setting_update_dot").getVisibility());
        // The app's own version is 1.0.0, and it is shown next to the update dot.
        assertEquals("当前版本 1.0.0", text("tv_version_info"));
        host.tap("version_update_container");
        assertNotNull(UpdateTest.shownDialogWith(com.edu.android.aikid.R.id.dialog_button_update));
    }

    /**
     * A secret five-tap gesture on the title, plus the face-effect switch, which must store its
     * state.
     */
    @Test
    public void fiveQuickTapsShowTheReleaseInfoAndTheFaceEffectSwitchIsKept() {
        openMineSignedIn();
        host.tap("mine_tab_setting");
        View title = Screens.find(host.top(), "test_out_container");
        // Four quick taps are one short of the threshold, so the release info must not appear yet.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        assertNull(Screens.find(host.top(), "release_info"));
        // The fifth tap crosses the threshold and shows the version, its build number and the
        // build type.
        title.performClick();
        assertEquals("1.0.0 (1) local", text("release_info"));

        SharedPreferences app = Host.app().getSharedPreferences("app_sp", 0);
        // The switch starts out selected, which matches the default of true.
        assertTrue(Screens.find(host.top(), "face_effect_switch").isSelected());
        host.tap("face_effect_container");
        // A tap on the whole row turns the switch off. The read uses a default of true, so a key
        // that was never written could not pass this check.
        assertFalse(app.getBoolean("face_effect_switch", true));
        host.tap("face_effect_switch");
        // A tap on the switch itself turns it back on, and this time the read defaults to false,
        // so only a stored true passes.
        assertTrue(app.getBoolean("face_effect_switch", false));
        assertTrue(Screens.find(host.top(), "face_effect_switch").isSelected());
    }
}
