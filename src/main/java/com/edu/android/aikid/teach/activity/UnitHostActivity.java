package com.edu.android.aikid.teach.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * Host of the unit list (route //teach/unit).
 */
public class UnitHostActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        // UnitListActivity is a BaseFragment here, and it is this host's only page.
        return new UnitListActivity();
    }
}
