package com.edu.android.aikid.account.activity;

import android.os.Bundle;

import com.edu.android.aikid.account.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * The account edit screen (//account/edit): AccountEditFragment, which reads the route's "from"
 * from this activity's intent.
 */
public class AccountEditActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new AccountEditFragment()).commit();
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
