/*
 * Main activity that drops duplicate launcher starts, records launch timing, registers itself as
 * the ActivityProvider, and opens SplashActivity when it starts fresh or is recreated from saved
 * state. It registers a connectivity receiver during onCreate and unregisters it, together with
 * the network status listeners, in onDestroy. Both onSaveInstanceState overloads write the
 * "main_activity_killed" flag that wasKilled reads on the next onCreate.
 */
package com.edu.android.aikid.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.bytedance.common.utility.c_2;
import com.bytedance.common.utility.h;
import com.bytedance.common.utility.n;
import com.edu.android.aikid.R;
import com.edu.android.aikid.teach.receiver.NetworkChangeReceiver;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.ActivityProvider;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network.NetworkUtils;
import com.edu.android.common.network2.NetworkStatus;

public class MainActivity extends EDUActivity {

    private NetworkChangeReceiver networkReceiver;
    private boolean launchFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the window background before the base class runs; EDUActivity.onResume later sets
        // R.color.background.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        // A MAIN/LAUNCHER intent reaching an activity that is not the task root means a task
        // already exists, so this instance finishes and returns early, skipping the splash, the
        // provider registration and the receiver.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent != null ? intent.getAction() : null;
            if (intent != null
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                launchFinished = true;
                return;
            }
        }
        h.b("OrientationState", "MainActivity onCreate");
        //上报启动信息
        LectureFlagStore.markTime(this, "main_create");
        LectureFlagStore.reportLaunchPhase(this, "launch_start");

        // Example: a first launch has no Bundle, so this is true and the splash opens; a
        // recreation whose Bundle came from this class's onSaveInstanceState carries the flag as
        // true, so the splash opens as well.
        fragmentLoaded = wasKilled(savedInstanceState);
        // Lets other modules reach this activity instance through ModuleRouter.
        ModuleRouter.registerService(ActivityProvider.class, new ActivityProvider() {
            @Override
            public Activity getActivity() {
                return MainActivity.this;
            }

        });
        if (fragmentLoaded) {
            openSplash();
        }

        if (c_2.a(getApplicationContext())) {
            n.a(getApplicationContext(), R.string.app_agency_toast);
        }
        refresh();
    }

    /**
     * Registers a receiver for connectivity changes; any exception is printed and swallowed so
     * onCreate still finishes.
     */
    private void refresh() {
        try {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            registerReceiver(networkReceiver, localIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check covers the early-return path in onCreate, where refresh never ran and no
     * receiver was created.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
        NetworkStatus.clearListeners();
    }


    private boolean wasKilled(Bundle savedInstanceState) {
        return savedInstanceState == null || savedInstanceState.getBoolean("main_activity_killed");
    }

    /**
     * Marks the main screen as not shown before starting the splash; SplashActivity.openMain sets
     * the flag back to true.
     */
    private void openSplash() {
        NetworkUtils.setMainShowed(false);
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        h.b("OrientationState", "MainActivity onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        h.b("OrientationState", "MainActivity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        h.b("OrientationState", "MainActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        h.b("OrientationState", "MainActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        h.b("OrientationState", "MainActivity onStop");
    }

    @Override
    public void onBackPressed() {
        // The hosted fragment gets the first chance to consume back; otherwise NetworkUtils
        // handles it with true, whereas SplashActivity passes false.
        if (fragment == null || !(fragment.shouldInterceptBack())) {
            NetworkUtils.handleBackPressed(MainActivity.this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.b("OrientationState", "MainActivity onDestroy");
        com.ss.android.pushmanager.client.c.b(getApplicationContext());
        unregisterNetworkReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        h.b("OrientationState", "MainActivity onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Configuration.ORIENTATION_LANDSCAPE" : "Configuration.ORIENTATION_PORTRAIT")
                + " " + (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? "ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE" : "ActivityInfo.SCREEN_ORIENTATION_PORTRAIT"));
    }

    /**
     * This overload runs only for activities in persistable mode, so the regular overload below is
     * the one that normally writes the flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        h.b("OrientationState", "MainActivity onSaveInstanceState");
        if (outState != null) {
            outState.putBoolean("main_activity_killed", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("main_activity_killed", true);
    }
}
