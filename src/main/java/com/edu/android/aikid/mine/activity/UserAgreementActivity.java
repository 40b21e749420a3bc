package com.edu.android.aikid.mine.activity;

import android.os.Bundle;

import com.edu.android.aikid.mine.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * The agreement and privacy pages (//mine/agreement, //mine/pravacy): UserAgreementFragment with
 * the route's extras (url, title) as its arguments.
 */
public class UserAgreementActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        UserAgreementFragment fragment = new UserAgreementFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }
}
