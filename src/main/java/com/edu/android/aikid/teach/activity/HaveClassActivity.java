package com.edu.android.aikid.teach.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * Host of the live class (route //teach/have_class, opened by PermissionRouteInterceptor once the
 * camera, microphone and storage are granted, or by a deep link with lesson_id as a string).
 */
public class HaveClassActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        // The whole live class is HaveClassFragment; this activity only gives it a route.
        return new HaveClassFragment();
    }
}
