/*
 * Shows the homework page as a single fragment: newFragment returns a HomeworkActivity, which this
 * host treats as its BaseFragment.
 */
package com.edu.android.aikid.teach.activity;

import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.activity.FragmentHostActivity;

/**
 * Host of the homework page (route //teach/homework).
 */
public class HomeworkHostActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        return new HomeworkActivity();
    }
}
