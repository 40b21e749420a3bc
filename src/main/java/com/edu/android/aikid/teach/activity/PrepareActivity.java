package com.edu.android.aikid.teach.activity;

import android.os.Bundle;

import com.edu.android.aikid.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * Host of the speaking practice (route //teach/prepare, opened by PermissionRouteInterceptor once
 * the microphone and storage are granted): the fragment reads the route's extras from this
 * activity's intent.
 */
public class PrepareActivity extends BaseActivity {

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PrepareFragment()).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
