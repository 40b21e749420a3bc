package com.edu.android.aikid.mine.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * The agreement and privacy pages (//mine/agreement, //mine/pravacy): UserAgreementFragment with
 * the route's extras (url, title) as its arguments.
 */
public class UserAgreementActivity extends FragmentHostActivity {
    @Override
    protected BaseFragment newFragment() {
        UserAgreementFragment fragment = new UserAgreementFragment();
        // The extras go over as they are, so their keys must be the ones UserAgreementFragment
        // reads. A route without extras passes null.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
