package com.edu.android.aikid.teach.activity;

import android.os.Bundle;

import com.edu.android.aikid.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * Host of the live class (route //teach/have_class, opened by PermissionRouteInterceptor once the
 * camera, microphone and storage are granted, or by a deep link with lesson_id as a string): the
 * fragment reads the route's extras from this activity's intent.
 */
public class HaveClassActivity extends BaseActivity {

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HaveClassFragment()).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
