package com.edu.android.common.network;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.common.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings fetch of the app's start, against the backend stand-in's seeded settings. */
@RunWith(AppTestRunner.class)
public class AppSettingsTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theStartFetchesTheSettingsOnceAndStoresWhatWasServed() {
        new Host(true).start(Host.launcherIntent());
        SharedPreferences settings = PreferenceStore.getSettingPrefs(Host.app());
        // The fetch is asynchronous, so the test waits until a served key has been stored before
        // reading.
        Host.await(() -> settings.contains("app_visitor_name"));
        // These are the seeded values as served; the flag is stored as the string "0", not an int.
        assertEquals("小客人", settings.getString("app_visitor_name", ""));
        assertEquals("0", settings.getString("web_image_intercept", ""));
        assertEquals("lesson_intro", settings.getString("app_intro_video", ""));
        // Splash and MainActivity both resumed; one fetch serves the half hour
        assertEquals(1, backend.server.hits("/ey/settings/v1/get_settings"));
    }
}
