package com.edu.android.aikid.account;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
        String message;

        @Override
        public void onUploadSuccess(String url) {
            this.url = url;
        }

        @Override
        public void onUploadError(int errorCode, String errorMsg) {
            error = errorCode;
            message = errorMsg;
        }

        boolean done() {
            return url != null || error != null;
        }
    }

    private static final class Info implements AccountDepend.UserInfoCallback {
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
        assertEquals("小明", user().getString("name", ""));
        assertEquals("北京", user().getString("location", ""));
        assertEquals("11", user().getString("course_id", ""));
    }

    @Test
    public void postedProfileIsReadBack() {
        Host.signIn("demo-session-1", 10001);
        Upload upload = update("小红", "", "上海");
        assertEquals("", upload.url);
        assertEquals("小红", user().getString("name", ""));

        user().edit().remove("name").remove("location").commit();
        assertTrue(fetchUserInfo());
        assertEquals("小红", user().getString("name", ""));
        assertEquals("上海", user().getString("location", ""));
    }

    @Test
    public void sensitiveNicknameIsRefusedWithItsCode() {
        Host.signIn("demo-session-1", 10001);
        Upload upload = update("大笨蛋", "", "北京");
        assertEquals(Integer.valueOf(101), upload.error);
        assertEquals(upload.message, ShadowToast.getTextOfLatestToast());
        assertEquals("", user().getString("name", ""));
    }

    @Test
    public void uploadedAvatarIsServedBack() throws Exception {
        Host.signIn("demo-session-1", 10001);
        assertTrue(fetchUserInfo());
        File image = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, 13, 10, (byte) 0xff, (byte) 0xd9};
        Files.write(image.toPath(), bytes);

        Upload upload = new Upload();
        account.uploadAvatar(image.getPath(), upload);
        Host.await(upload::done);
        assertTrue(upload.url, upload.url.startsWith(backend.server.url()));
        try (InputStream in = new URL(upload.url).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
        assertTrue(fetchUserInfo());
        assertEquals(upload.url, account.getUserAvatar());
        assertEquals("小明", user().getString("name", ""));
    }

    @Test
    public void logoutClearsTheSession() {
        Host.signIn("demo-session-1", 10001);
        assertTrue(fetchUserInfo());
        account.logout();
        assertFalse(user().contains("session_key"));
        assertFalse(user().contains("name"));
    }

    @Test
    public void expiredSessionIsEndedAndOpensLogin() {
        Host.signIn("expired-session", 10003);
        assertFalse(fetchUserInfo());
        assertEquals("", user().getString("session_key", ""));
        boolean loginOpened = false;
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
        assertEquals(Integer.valueOf(-1), upload.error);
        assertEquals("", user().getString("name", ""));
    }

    @Test
    public void userInfoIsRetriedOnceAfterATransportError() {
        Host.signIn("demo-session-1", 10001);
        backend.server.failNext("/ey/user/v1/get_info", 1);
        assertTrue(fetchUserInfo());
        assertEquals(2, backend.server.hits("/ey/user/v1/get_info"));

        backend.server.failNext("/ey/user/v1/get_info", 2);
        assertFalse(fetchUserInfo());
        assertEquals(4, backend.server.hits("/ey/user/v1/get_info"));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
