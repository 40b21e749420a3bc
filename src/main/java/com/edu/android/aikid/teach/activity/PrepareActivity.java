package com.edu.android.aikid.teach.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * Host of the speaking practice (route //teach/prepare, opened by PermissionRouteInterceptor once
 * the microphone and storage are granted).
 */
public class PrepareActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        // All of the speaking practice lives in PrepareFragment; this activity only gives it a
        // route.
        return new PrepareFragment();
    }
}
