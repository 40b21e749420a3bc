package com.edu.android.aikid.account.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * The account edit screen (//account/edit): AccountEditFragment, which reads the route's "from"
 * from this activity's intent.
 */
public class AccountEditActivity extends FragmentHostActivity {
    @Override
    protected BaseFragment newFragment() {
        // The screen's logic lives in the fragment; this activity only hosts it.
        return new AccountEditFragment();
    }
}
