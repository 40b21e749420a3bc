/*
 * Tests of the feedback list and submit screens. Each test reaches the list either through the
 * home, mine and settings screens, or by starting it directly with the app key. The tests check
 * the listed items, a submission with or without a picture, the local refusal of short text, the
 * picture preview, the failure and cancel paths, the ten-day reload rule and a storage failure.
 * Pictures are solid blue PNGs that the host hands to the gallery and the camera.
 */
package com.edu.android.aikid.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.android.aikid.feedback.activity.FeedBackActivity;
import com.edu.android.aikid.feedback.activity.SingleImagePreviewActivity;
import com.edu.android.aikid.feedback.activity.SubmitFeedbackActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The feedback screens as the settings' feedback row opens them (//setting/feedback), against
 * the backend stand-in, whose app key "aikid_android" has the feedback 101 (with a picture and a
 * reply) and 102.
 */
@RunWith(AppTestRunner.class)
public class FeedbackTest {
    /**
     * Milliseconds in a day, used to move the last refresh time back by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public final Backend backend = new Backend();

    private final Host host = new Host(true);

    /**
     * The home's profile entry, then the settings tab, then the feedback row: the same path a user
     * takes.
     */
    private void openFeedback() {
        host.start(Host.launcherIntent());
        host.tap(host.top().findViewById(com.edu.android.aikid.R.id.profile));
        host.tap("mine_tab_setting");
        host.tap("feedback_container");
        assertTrue(host.top() instanceof FeedBackActivity);
    }

    private FeedbackAdapter adapter() {
        return (FeedbackAdapter) ((ListView) Screens.find(host.top(), "listview")).getAdapter();
    }

    private void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    /** The device's gallery and camera give a picture of width x height. */
    private void pictures(int width, int height) throws Exception {
        // A solid PNG of exactly width x height, so the size of what is sent shows whether it was
        // scaled.
        File picture = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.pictures(picture);
    }

    /** The list screen as the settings row opens it, started on its own. */
    private void startList() {
        // The key_appkey extra selects whose feedback the list loads.
        host.start(new Intent(Host.app(), FeedBackActivity.class).putExtra("key_appkey", "aikid_android"));
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theSettingsRowOpensTheListWithTheStandInsFeedback() {
        // The new-feedback flag is set first, so the test sees opening the list clear it. The read
        // below defaults to true, so only a stored false passes.
        FeedbackSettings.getInstance().setHasNewFeedback(true);
        openFeedback();
        FeedbackAdapter adapter = adapter();
        assertEquals(2, adapter.getCount());
        assertEquals(101, adapter.getItem(0).id);
        assertEquals(102, adapter.getItem(1).id);
        assertEquals("课程很好玩，希望多一些动画", ((TextView) Screens.find(host.top(), "feedback_content")).getText().toString());
        assertEquals("谢谢您的建议，新的动画课正在制作中", ((TextView) Screens.find(host.top(), "feedback_reply")).getText().toString());
        assertFalse(Host.app().getSharedPreferences("feedback_sp", 0).getBoolean("has_new_feedback", true));
    }

    @Test
    public void aFeedbackWithAPhotoIsPostedAndTheListAppendsOnlyItsId() throws Exception {
        // A 1600x1200 picture is sent as 1000x750: the same 4:3 ratio with the longer side brought
        // to 1000.
        pictures(1600, 1200);
        openFeedback();
        FeedbackItem first = adapter().getItem(0);
        host.tap("write_btn");
        assertTrue(host.top() instanceof SubmitFeedbackActivity);
        type(R.id.content, "画面很好看");
        type(R.id.contact, "13800000001");
        host.tap("image_btn");
        host.tap("从相册选择");
        host.tap("发送");
        // Waits until the list is back on top with the new item appended as the third.
        host.run(() -> host.top() instanceof FeedBackActivity && adapter().getCount() == 3);
        host.settle();

        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.toast_send_success)));
        assertEquals("13800000001", FeedbackSettings.getInstance().getContact(Host.app()));
        FeedbackAdapter adapter = adapter();
        assertEquals(3, adapter.getCount());
        // The first item is the very same object, so the list appended the new item instead of
        // reloading everything.
        assertSame(first, adapter.getItem(0));
        assertEquals(103, adapter.getItem(2).id);
        assertEquals("画面很好看", adapter.getItem(2).content);
        byte[] jpeg = read(adapter.getItem(2).imageUrl);
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals(1000, options.outWidth);
        assertEquals(750, options.outHeight);
    }

    @Test
    public void oneCharacterIsRefusedBeforeSending() {
        openFeedback();
        host.tap("write_btn");
        type(R.id.content, "好");
        // A one-character text is refused locally: the toast shows, no submit reaches the server,
        // and a local log upload is requested.
        host.tap("发送");
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.info_too_less)));
        assertTrue(host.top() instanceof SubmitFeedbackActivity);
        assertEquals(0, backend.server.hits("/ey/feedback/v1/submit"));
        assertTrue(Host.logged("LocalLogInitializer", "local log upload requested"));
    }

    @Test
    public void aListImageOpensItsPreview() {
        openFeedback();
        host.tap(Screens.find(host.top(), "feedback_image"));
        assertTrue(host.top() instanceof SingleImagePreviewActivity);
        String url = backend.server.url() + "/media/unit.png";
        assertEquals(url, host.top().getIntent().getStringExtra("pic"));
        String controller = String.valueOf(((SimpleDraweeView) Screens.find(host.top(), "image")).getController());
        // The preview loads the item's url at a size of 1080x1920.
        assertTrue(controller, controller.contains(url) && controller.contains("1080x1920"));
    }

    @Test
    public void aFailedSendShowsItsErrorAndASecondSendPostsThePhotoFromTheCamera() throws Exception {
        pictures(400, 300);
        startList();
        host.tap("write_btn");
        type(R.id.content, "希望多一些儿歌");
        host.tap("image_btn");
        host.tap("拍照");
        // Only the next submit fails, so the first send shows the network error and the second one
        // goes through.
        backend.server.failNext("/ey/feedback/v1/submit", 1);
        host.tap("发送");
        host.run(() -> ShadowToast.showedToast(Host.app().getString(R.string.ss_error_network_error)));
        assertTrue(host.top() instanceof SubmitFeedbackActivity);

        host.tap("发送");
        host.run(() -> host.top() instanceof FeedBackActivity && adapter().getCount() == 3);
        byte[] jpeg = read(adapter().getItem(2).imageUrl);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 400x300 camera picture is sent at its own size, unlike the 1600x1200 one above.
        assertEquals(400, sent.getWidth());
        assertEquals(300, sent.getHeight());
    }

    @Test
    public void aSendCancelledWhileItsPhotoIsReencodedPostsNothing() throws Exception {
        // A 3000x2000 picture makes the re-encode slow enough for the cancel to come first.
        pictures(3000, 2000);
        startList();
        host.tap("write_btn");
        type(R.id.content, "希望多一些儿歌");
        host.tap("image_btn");
        host.tap("从相册选择");
        // cancel is tapped at once, while the photo is still re-encoded in the background
        Screens.find(host.top(), "发送").performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the cancel. Joining the feedback-image threads waits for the
        // re-encode to end, so any post it might start would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("feedback-image")) {
                thread.join();
            }
        }
        host.settle();
        assertEquals(0, backend.server.hits("/ey/feedback/v1/submit"));
        assertTrue(host.top() instanceof SubmitFeedbackActivity);
    }

    @Test
    public void theCachedListShowsFirstAndTheWholeListReloadsAfterTenDays() {
        FeedbackSettings settings = FeedbackSettings.getInstance();
        startList();
        long stamped = settings.getLastRefreshTime();
        // The first start stamps the refresh time with the present moment.
        assertTrue(System.currentTimeMillis() - stamped < 60_000);
        host.top().finish();
        host.settle();

        // With the stamp nine days back it is kept, so the list was not reloaded in full. Eleven
        // days back it is renewed by a full reload.
        settings.setLastRefreshTime(stamped - 9 * DAY, Host.app());
        startList();
        assertEquals(stamped - 9 * DAY, settings.getLastRefreshTime());
        host.top().finish();
        host.settle();

        settings.setLastRefreshTime(stamped - 11 * DAY, Host.app());
        startList();
        assertTrue(settings.getLastRefreshTime() >= stamped);
        host.top().finish();
        host.settle();

        // When the list request fails, the cached two items still show, along with the network
        // error toast.
        backend.server.failNext("/ey/feedback/v1/list", 1);
        startList();
        assertEquals(2, adapter().getCount());
        assertEquals(101, adapter().getItem(0).id);
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.ss_error_network_error)));
    }

    @Test
    public void aCameraPhotoThatCannotBeStoredShowsTheStorageToast() throws Exception {
        pictures(400, 300);
        // a file stands where the form keeps the camera's photo, so its folder cannot be made
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/cache");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());
        startList();
        host.tap("write_btn");
        host.tap("image_btn");
        host.tap("拍照");
        // The camera tap then shows the storage toast, and the form stays open.
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.photo_error_no_sdcard)));
        assertTrue(host.top() instanceof SubmitFeedbackActivity);
    }
}
