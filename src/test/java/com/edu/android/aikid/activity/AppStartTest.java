/*
 * Tests of the launch. On a fresh start the home screen starts the splash, but not on a restore
 * from an empty bundle. The splash asks for phone and storage permissions, logs each answer and
 * finishes either way. A second launcher start gives way to the first home screen.
 */
package com.edu.android.aikid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.edu.android.aikid.launch.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.edu.android.aikid.launch.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;


@RunWith(AppTestRunner.class)
public class AppStartTest {

    /** Whether the analytics got the event with a parameter text such as "status":"yes". */
    private static boolean logged(String event, String param) {
        // Analytics lines are the event name, a space and its JSON parameters. Matching the "event
        // {" prefix excludes other events whose names merely start the same, and an empty param
        // matches any parameters.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtils")) {
            if (item.msg.startsWith(event + " {") && item.msg.contains(param)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freshStartOpensSplashOverMainAndReturnsToMain() {
        // setup runs the full create cycle. The splash it asks for is only read from the queue of
        // started activities, not run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup();
        Intent splash = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // A separate run through Host plays the splash to its end and leaves the home screen on
        // top.
        Activity top = new Host(true).start(Host.launcherIntent());
        assertTrue(top instanceof MainActivity);
        assertTrue(main.get().findViewById(com.edu.android.aikid.R.id.fragment_container) != null);
    }

    @Test
    public void restoredMainOpensNoSplash() {
        // Any saved bundle, even an empty one, counts here as a restore, and nothing is started.
        Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).create(new Bundle());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void mainRecreatedFromTheStateItSavedOpensTheSplashAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup();
        // Drains the first start's splash from the queue, so the next read sees only what the
        // recreated activity starts.
        shadowOf(Host.app()).getNextStartedActivity();
        Bundle saved = new Bundle();
        main.saveInstanceState(saved);
        Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).create(saved);
        // Unlike the empty bundle above, the state the home screen saved itself still leads to a
        // splash.
        Intent splash = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void splashAsksPermissionsLogsTheAnswerAndFinishesWhenGranted() {
        Host host = new Host(true);
        host.start(new Intent(Host.app(), SplashActivity.class));
        // No top activity means the splash finished without opening another screen.
        assertNull(host.top());
        assertTrue(logged("ask_phone_authorization", ""));
        assertTrue(logged("ask_storage_authorization", ""));
        assertTrue(logged("authorization_phone_result", "\"status\":\"yes\""));
        assertTrue(logged("authorization_storage_result", "\"status\":\"yes\""));
    }

    @Test
    public void splashFinishesWhenPermissionsAreDenied() {
        Host host = new Host(false);
        host.start(new Intent(Host.app(), SplashActivity.class));
        assertNull(host.top());
        assertTrue(logged("authorization_phone_result", "\"status\":\"no\""));
        assertTrue(logged("authorization_storage_result", "\"status\":\"no\""));
    }

    @Test
    public void secondLauncherStartFinishesItself() {
        Host host = new Host(true);
        Activity first = host.start(Host.launcherIntent());
        // The second launcher start finishes itself, so the first home screen is still the top.
        assertSame(first, host.start(Host.launcherIntent()));
    }
}
