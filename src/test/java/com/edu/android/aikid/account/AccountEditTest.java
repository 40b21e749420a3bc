/*
 * Robolectric tests of the nickname and avatar edit screen. Each test signs a session in, with or
 * without a name, starts the app from the launcher and drives the screens by view names. It then
 * checks the server's record of requests, the stored user preferences and which activity is on
 * top.
 */
package com.edu.android.aikid.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.account.activity.AccountEditActivity;
import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The account edit (//account/edit) as Splash opens it at the first start of a session without a
 * nickname, against the backend stand-in; the device's gallery and crop answer with a picture.
 */
@RunWith(AppTestRunner.class)
public class AccountEditTest {
    @Rule
    public final Backend backend = new Backend();

    private final Host host = new Host(true);

    /**
     * The user_sp preferences, which hold the stored name, avatar, session key and present flag.
     */
    private static SharedPreferences user() {
        return Host.app().getSharedPreferences("user_sp", 0);
    }

    /**
     * Signing in with no name is what makes the launch end on the edit screen instead of the home
     * screen.
     */
    private void startWithoutNickname() {
        Host.signIn("demo-session-2", 10002);
        host.start(Host.launcherIntent());
        assertTrue(host.top() instanceof AccountEditActivity);
    }


    private void type(String nickname) {
        ((TextView) Screens.find(host.top(), "edit_name")).setText(nickname);
    }

    @Test
    public void theFirstStartWithoutANicknameOpensTheEditWhereAValidNameIsPostedAndTheEditCloses() {
        startWithoutNickname();
        assertTrue(user().getBoolean("user_need_show_present", false));
        // The spaces around the name are typed on purpose; the stored "乐乐" shows they are trimmed
        // before saving.
        type(" 乐乐 ");
        host.tap("edit_send");
        assertTrue(backend.server.served().contains("POST /ey/user/v1/post_info -> err_no 0"));
        assertEquals("乐乐", user().getString("name", ""));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aNameWithASensitiveWordShowsTheServersMessageAndStays() {
        startWithoutNickname();
        // The server refuses this name, so its message becomes the toast, nothing is stored and
        // the edit stays on top.
        type("大笨蛋");
        host.tap("edit_send");
        assertEquals("昵称包含敏感词", ShadowToast.getTextOfLatestToast());
        assertEquals("", user().getString("name", ""));
        assertTrue(host.top() instanceof AccountEditActivity);
    }

    @Test
    public void aNameAgainstTheRuleIsRefusedBeforePosting() {
        startWithoutNickname();
        // The punctuation breaks the local rule, so no request is sent. The ten-character name
        // that follows passes and gives exactly one post.
        type("小明!");
        host.tap("edit_send");
        assertEquals(Host.app().getString(R.string.nick_nomatch_rule), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.hits("/ey/user/v1/post_info"));
        type("一二三四五六七八九十");
        host.tap("edit_send");
        assertEquals(1, backend.server.hits("/ey/user/v1/post_info"));
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        // The gallery and crop answer with this small file. After the upload, the stored avatar
        // url must serve these very bytes back.
        File picture = File.createTempFile("picture", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 7, 7, 7, (byte) 0xff, (byte) 0xd9};
        Files.write(picture.toPath(), bytes);
        host.pictures(picture);
        startWithoutNickname();
        host.tap("edit_avatar");
        host.tap("从相册选择");
        String url = user().getString("avatar", "");
        assertTrue(url, url.startsWith(backend.server.url()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The avatar view's controller text contains the uploaded url, which shows the new picture
        // is the one it loads.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) Screens.find(host.top(), "edit_avatar")).getController()).contains(url));
    }

    @Test
    public void changeAccountLogsOutAndOpensTheLogin() {
        startWithoutNickname();
        // Changing account removes the session key and routes to the login. The edit closes and
        // leaves the home screen on top.
        host.tap("account_change");
        assertFalse(user().contains("session_key"));
        assertTrue(Host.logged("SmartRouter", "//account/login"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void fromTheLoginPageASaveClosesEveryScreenAndStartsTheAppAgain() {
        Host.signIn("demo-session-2", 10002);
        host.start(Host.launcherIntent());
        Activity edit = host.top();
        // A second edit, opened with from=login_page, sits over the first one. Saving there
        // finishes both and leaves a home screen that is not finishing.
        com.bytedance.router.h.a(edit, "//account/edit").a("from", "login_page").a();
        host.settle();
        Activity fromLogin = host.top();
        type("乐乐");
        host.tap("edit_send");
        assertTrue(fromLogin.isFinishing() && edit.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void savingTheStoredNameUnchangedPostsNothingAndClosesTheEdit() {
        // Here a name is already stored, so the launch ends on the home screen and the edit has to
        // be opened by route. Saving the same name posts nothing but still closes the edit.
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        host.start(Host.launcherIntent());
        com.bytedance.router.h.a(host.top(), "//account/edit").a();
        host.settle();
        Activity edit = host.top();
        assertTrue(edit instanceof AccountEditActivity);
        type("小明");
        host.tap("edit_send");
        assertEquals(0, backend.server.hits("/ey/user/v1/post_info"));
        assertTrue(edit.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }
}
