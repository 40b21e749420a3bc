/*
 * Robolectric tests of the account service that ModuleRouter returns, with the Backend rule's
 * server answering the app's requests. Each test signs a session in through Host, acts, and then
 * checks the user_sp preferences where the app stores the profile and the session; the helpers
 * start an account call and block in Host.await until its callback has answered.
 */
package com.edu.android.aikid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.edu.android.aikid.launch.AppTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class AccountTest {
    @Rule
    public final Backend backend = new Backend();

    private final AccountDepend account = ModuleRouter.getService(AccountDepend.class);

    private static SharedPreferences user() {
        return Host.app().getSharedPreferences("user_sp", 0);
    }

    /** Records an UploadCallback's answer. */
    private static class Upload implements AccountDepend.UploadCallback {
        String url;
        Integer error;

        @Override
        public void onUploadSuccess(String url) {
            this.url = url;
        }

        @Override
        public void onUploadError(int errorCode, String errorMsg) {
            error = errorCode;
        }

        /**
         * Done once either callback has set its field; a null url and a null error mean no answer
         * yet.
         */
        boolean done() {
            return url != null || error != null;
        }
    }

    private static final class Info implements AccountDepend.UserInfoCallback {
        /**
         * Stays null until onUserInfo runs, which is what fetchUserInfo waits on.
         */
        Boolean success;

        @Override
        public void onUserInfo(boolean success, boolean isAvatarExits, com.edu.android.common.response.BaseResponse response) {
            this.success = success;
        }
    }

    private boolean fetchUserInfo() {
        Info info = new Info();
        account.getuserInfo(info);
        Host.await(() -> info.success != null);
        // Unboxed only after the wait, when success has been set.
        return info.success;
    }

    private Upload update(String name, String avatar, String location) {
        Upload upload = new Upload();
        account.updateUserInfo(name, avatar, location, upload);
        Host.await(upload::done);
        return upload;
    }

    @Test
    public void startWithStoredSessionFetchesAndStoresTheProfile() {
        Host.signIn("demo-session-1", 10001);
        new Host(true).start(Host.launcherIntent());
        // The start fetched the profile of the signed-in session and stored its fields in user_sp.
        assertEquals("小明", user().getString("name", ""));
        assertEquals("北京", user().getString("location", ""));
        assertEquals("11", user().getString("course_id", ""));
    }

    @Test
    public void expiredSessionIsEndedAndOpensLogin() {
        Host.signIn("expired-session", 10003);
        assertFalse(fetchUserInfo());
        // The failed fetch also empties the stored session key.
        assertEquals("", user().getString("session_key", ""));
        boolean loginOpened = false;
        // The login screen counts as opened when any message logged under the SmartRouter tag
        // names the login route.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartRouter")) {
            loginOpened |= item.msg.contains("//account/login");
        }
        assertTrue(loginOpened);
    }

    @Test
    public void transportErrorReachesTheFailureCallback() {
        Host.signIn("demo-session-1", 10001);
        backend.server.failNext("/ey/user/v1/post_info", 1);
        Upload upload = update("小红", "", "上海");
        // The transport failure reaches onUploadError with code -1, and the name was not stored.
        assertEquals(Integer.valueOf(-1), upload.error);
        assertEquals("", user().getString("name", ""));
    }
}
