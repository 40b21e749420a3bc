/*
 * Runs the app's update check end to end against the Backend rule's server, whose newest package
 * is version 3, served at APK. Each test first sets the installed versionCode, the network type or
 * the server failures. startAndCheck then registers the listener, starts the app and waits until
 * the check reports back. The tests find the update dialogs among ShadowDialog's shown dialogs,
 * click their buttons, and then check the file under files/update, the install intent, toasts and
 * the process kill.
 */
package com.edu.android.aikid.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.PlayerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The update check as the home screen starts it (PlayerService.start()) and as the settings
 * screen asks it (version-checked listener, isVersionOut, the dialogs), against the backend
 * stand-in, whose newest version is 3 ("1.2.0"), forced for version 2; the app is version 1.
 */
@RunWith(AppTestRunner.class)
public class UpdateTest {
    /**
     * The app saves this package as files/update/3.apk, and no .part file beside it may remain
     * after a failed download.
     */
    private static final String APK = "/ey/update/v1/apk/3.apk";

    @Rule
    public final Backend backend = new Backend();

    /**
     * The update check is reached through the service the app registers for PlayerService.
     */
    private final PlayerService player = ModuleRouter.getService(PlayerService.class);
    /**
     * Set by listener when a check ends. startAndCheck waits on it, and a test that starts a
     * second check resets it first.
     */
    private boolean checked;

    /** Starts the app, whose home screen starts the update check; returns at the check's end. */
    private Host startAndCheck() {
        // Each call builds a new Host, so a test that needs one keeps the Host returned.
        Host host = new Host(true);
        // Registered before the start, so the check that the home screen starts cannot end unseen.
        player.registerVersionCheckedListener(listener);
        host.start(Host.launcherIntent());
        Host.await(() -> checked);
        return host;
    }

    /**
     * An instance field, so it is set before any test method runs, though it is declared after
     * startAndCheck.
     */
    private final PlayerService.VersionCheckedListener listener = () -> checked = true;

    private static void installedVersion(int code) {
        // Rewrites the versionCode in Robolectric's package info for the app itself. 2 puts the
        // app on the forced version, and 3 makes it current.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = code;
    }

    /** The shown dialog that has the view (the home screen's level dialog may show over it). */
    public static Dialog shownDialogWith(int viewId) {
        // Dialogs that were shown and later dismissed stay in the list, so isShowing filters them
        // out, and the first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static File apkFile() {
        return new File(Host.app().getFilesDir(), "update/3.apk");
    }

    private byte[] servedApk() throws Exception {
        // Reads the whole package straight from the server, outside the app, as the reference for
        // the downloaded bytes.
        try (InputStream in = new URL(backend.server.url() + APK).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void assertInstallStarted() {
        // Takes the next started activity, which must be the package-archive view of the file
        // through the app's content authority.
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.edu.android.aikid.key/update/3.apk", install.getData().toString());
    }

    @Test
    public void onWifiTheNewerVersionIsDownloadedResumingOnceAndThenOffered() throws Exception {
        Host.onWifi();
        // On Wi-Fi the download starts without asking. cutNext ends the first response early, so
        // the app must resume with a range request.
        backend.server.cutNext(APK);
        startAndCheck();
        // Right after the check no dialog shows yet, since the offer waits for the download to
        // finish.
        assertNull(shownDialogWith(R.id.dialog_button_update));

        Host.await(() -> shownDialogWith(R.id.dialog_button_update) != null);
        assertTrue(backend.server.served().contains("GET " + APK + " -> 200 cut short"));
        // The 206 shows that the second request asked for the rest of the file instead of starting
        // over.
        assertTrue(backend.server.served().contains("GET " + APK + " -> 206"));
        assertArrayEquals(servedApk(), Files.readAllBytes(apkFile().toPath()));
        assertTrue(player.isVersionOut());

        shownDialogWith(R.id.dialog_button_update).findViewById(R.id.dialog_button_update).performClick();
        assertInstallStarted();
    }

    @Test
    public void onMobileTheDialogComesAtOnceAndItsButtonDownloadsAndInstalls() {
        // Off Wi-Fi the dialog shows at once with the version name, and nothing downloads until
        // its button is clicked.
        startAndCheck();
        Dialog dialog = shownDialogWith(R.id.dialog_button_update);
        assertEquals("发现新版本 1.2.0", ((TextView) dialog.findViewById(com.edu.android.aikid.R.id.pop_title)).getText().toString());
        assertFalse(apkFile().exists());

        dialog.findViewById(R.id.dialog_button_update).performClick();
        // The download has ended when the file exists and action_container is visible, with the
        // progress bar at 100.
        Host.await(() -> apkFile().exists() && dialog.findViewById(R.id.action_container).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertInstallStarted();
    }

    @Test
    public void aDownloadThatFailsFourTimesIsReportedAndLeavesNoFile() {
        // four tries, each of which the JVM's HttpURLConnection sends twice when no answer comes
        backend.server.failNext(APK, 8);
        startAndCheck();
        Dialog dialog = shownDialogWith(R.id.dialog_button_update);
        dialog.findViewById(R.id.dialog_button_update).performClick();
        TextView tip = dialog.findViewById(R.id.update_tip);
        Host.await(() -> "更新失败，请稍后重试".contentEquals(tip.getText()));
        // Eight hits are four attempts of two sends each, so a fifth attempt would show as more
        // hits.
        assertEquals(8, backend.server.hits(APK));
        // After the last failure neither the final file nor its .part file remains.
        assertFalse(apkFile().exists());
        assertFalse(new File(apkFile().getPath() + ".part").exists());
    }

    @Test
    public void aForcedUpdateShowsOnTheNextStartedActivityAndItsCancelEndsTheProcess() {
        // Version 2 must update, so the check brings the forced dialog, which has update_button
        // instead of dialog_button_update.
        installedVersion(2);
        Host host = startAndCheck();

        // the home screen's check at the start: Splash is passed over, the dialog comes on MainActivity
        host.settle();
        Dialog tip = shownDialogWith(R.id.update_button);
        // The dialog's base context is MainActivity, not Splash, because the dialog waits for the
        // next started activity.
        assertTrue(((android.view.ContextThemeWrapper) tip.getContext()).getBaseContext() instanceof MainActivity);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("1. 新增单元复习\n2. 上课更流畅",
                ((TextView) tip.findViewById(R.id.force_update_dialog_content)).getText().toString());

        // Closing the forced dialog asks again in an UpdateHitDialog while the forced dialog stays
        // up, and that dialog's negative button ends the process.
        tip.findViewById(com.edu.android.aikid.R.id.pop_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof UpdateHitDialog);
        assertTrue(tip.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aForcedUpdateFoundOnTheHomeScreenShowsAtOnceAndAFailedDownloadIsTriedAgain() {
        // The first check, on version 1, offers an optional update, which is dismissed with its
        // 以后再说 button.
        startAndCheck().tap("以后再说");
        installedVersion(2);
        // a check that ends while the home screen is on top, as the home screen starts it
        checked = false;
        player.start();
        Host.await(() -> checked);
        Dialog tip = shownDialogWith(R.id.update_button);
        assertTrue(tip != null && ((android.view.ContextThemeWrapper) tip.getContext()).getBaseContext() instanceof MainActivity);

        // Eight failed sends use up all four attempts of the first click, which ends in the
        // failure toast while the forced dialog keeps its button.
        backend.server.failNext(APK, 8);
        View button = tip.findViewById(R.id.update_button);
        button.performClick();
        Host.await(() -> ShadowToast.showedToast("更新失败，请稍后重试"));
        assertTrue(button.isShown());
        // The second click finds the server answering again, so the download completes and the
        // install starts.
        button.performClick();
        Host.await(() -> apkFile().exists() && button.isShown());
        assertInstallStarted();
    }

    @Test
    public void withNoNewerVersionTheSettingsCallShowsTheLatestVersionDialog() {
        // Installed version 3 equals the newest, so isVersionOut is false and no update dialog
        // shows.
        installedVersion(3);
        Host host = startAndCheck();
        assertFalse(player.isVersionOut());
        assertNull(shownDialogWith(R.id.dialog_button_update));
        assertEquals("1.0.0", player.getCurrentVersionName());

        // The settings call shows the latest-version dialog with the current version name.
        player.showNoUpdateDialog(host.top());
        Dialog latest = shownDialogWith(R.id.force_update_dialog_content);
        assertEquals("当前已是最新版本 1.0.0",
                ((TextView) latest.findViewById(R.id.force_update_dialog_content)).getText().toString());
    }
}
