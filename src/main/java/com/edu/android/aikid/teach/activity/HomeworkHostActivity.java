package com.edu.android.aikid.teach.activity;

import android.os.Bundle;

import com.edu.android.aikid.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * Host of the homework page (route //teach/homework): the fragment reads the route's extras from
 * this activity's intent.
 */
public class HomeworkHostActivity extends BaseActivity {

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HomeworkActivity()).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
