/*
 * Splash screen that reads the saved session key and name from user preferences, requests
 * phone-state and storage permissions, and continues in proceed once the permission callback
 * fires. proceed logs the result for each permission that had been missing, requests a user-info
 * refresh when there is a session and the network check passes, then after 200 ms opens the next
 * screen and finishes. The handler used for that delay is created in interceptCreate, so it must
 * exist before any permission callback reaches proceed.
 */
package com.edu.android.aikid.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.b.c;
import com.bytedance.common.utility.h;
import com.edu.android.aikid.R;
import com.edu.android.common.activity.BaseActivity;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network.LoginGuard;
import com.edu.android.common.network.NetworkUtils;
import com.edu.android.common.permission.PermissionCallback;
import com.edu.android.common.permission.PermissionManager;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.utils.EventLogger;
import com.ss.android.common.c.b_2;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements c.a_2 {
    /**
     * Created in interceptCreate; proceed posts the delayed navigation to it.
     */
    private c handler;
    /**
     * hasSession and hasName are read once in onCreate and together choose where the splash goes
     * next.
     */
    private boolean hasSession;
    private boolean hasName;

    /**
     * Set only for a permission that was missing before the request, so proceed reports a result
     * event only for permissions the user was actually asked about.
     */
    private boolean phonePermissionAsked = false;
    private boolean storagePermissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //上报启动信息
        LectureFlagStore.markTime(this, "splash_create");

        transitionType = 1;
        super.onCreate(savedInstanceState);
        h.b("OrientationState", "SplashActivity onCreate");
        // The empty-string default means a missing key counts as no session.
        hasSession = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(this).getString("session_key", ""));
        hasName = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(this).getString("name", ""));
        b_2.a(PreferenceStore.getUserPrefs(this).getString("session_key", ""));
        requestPermissions();
        // "launch_show" is reported only when both values exist, the case that goes straight to
        // the main screen.
        if (hasSession && hasName) {
            LectureFlagStore.reportLaunchPhase(this, "launch_show");
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Both the granted and the denied callbacks end here, so the splash continues whatever the
     * user chooses.
     */
    private void proceed() {
        if (phonePermissionAsked) {
            Map<String, Object> phoneStatus = new HashMap<>();
            boolean hasPhonePermission = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE);
            // Example: phone access was missing, so it was asked for; if the user granted it,
            // status is "yes", otherwise "no".
            phoneStatus.put("status",hasPhonePermission ? "yes" : "no");
            EventLogger.logEvent("authorization_phone_result",phoneStatus);
        }
        if (storagePermissionAsked) {
            boolean hasStoragePermission = PermissionManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Map<String, Object> storageStatus = new HashMap<>();
            storageStatus.put("status",hasStoragePermission ? "yes" : "no");
            EventLogger.logEvent("authorization_storage_result",storageStatus);
        }
        if (hasSession) {
            if (LoginGuard.checkNetwork(false)) {
                // The callback is empty and navigation does not wait for it; the request only
                // starts the user-info refresh.
                ModuleRouter.getService(AccountDepend.class).getuserInfo(new AccountDepend.UserInfoCallback() {
                    @Override
                    public void onUserInfo(boolean success, boolean isLoadSuccess, BaseResponse response) {

                    }
                });
            }
        }
        // After 200 ms: a session without a name opens the account editor; a session with a name,
        // or no session at all, goes to openMain. The splash finishes in every case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasSession && !hasName) {
                    openAccountEdit();
                } else {
                    openMain();
                }
                finish();
            }
        }, 200);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        handler = new c(SplashActivity.this);
        b_2.a(PreferenceStore.getUserPrefs(this).getLong("user_id", 0));
        return false;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Starts no activity itself: when the splash was opened by MainActivity.openSplash, finishing
     * returns to MainActivity underneath, and this flag undoes the false set there.
     */
    private void openMain() {
        NetworkUtils.setMainShowed(true);
    }

    private void openAccountEdit() {
        // Opens the account edit route with the extra from=splash_page.
        com.bytedance.router.h.a(this, "//account/edit").a("from", "splash_page").a();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        h.b("OrientationState", "SplashActivity onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        h.b("OrientationState", "SplashActivity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        h.b("OrientationState", "SplashActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        h.b("OrientationState", "SplashActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        h.b("OrientationState", "SplashActivity onStop");
    }

    @Override
    protected void onDestroy() {
        h.b("OrientationState", "SplashActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        h.b("OrientationState", "SplashActivity onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Configuration.ORIENTATION_LANDSCAPE" : "Configuration.ORIENTATION_PORTRAIT")
                + " " + (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE" : "ActivityInfo.SCREEN_ORIENTATION_PORTRAIT"));
    }

    @Override
    public void onBackPressed() {
        NetworkUtils.handleBackPressed(SplashActivity.this, false);
    }

    /**
     * Logs an "ask" event for each permission that is missing, then requests both permissions in a
     * single call, even one already granted.
     */
    private void requestPermissions() {
        if (!PermissionManager.getInstance().hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            phonePermissionAsked = true;
            EventLogger.logEvent("ask_phone_authorization");
        }
        if (!PermissionManager.getInstance().hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storagePermissionAsked = true;
            EventLogger.logEvent("ask_storage_authorization");
        }
        PermissionManager.getInstance().requestPermissions(
                this,
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        proceed();
                    }

                    @Override
                    public void onDenied(String string) {
                        proceed();
                    }
                });
    }
}
