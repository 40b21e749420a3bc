/*
 * Base for activities that show a single fragment: a subclass supplies it through newFragment,
 * initViews adds it once to the container, and back presses go to it first.
 */
package com.edu.android.common.activity;

import android.os.Bundle;

import com.edu.android.aikid.R;

/**
 * Host of one fragment on its route: the fragment reads the route's extras
 * from this activity's intent, and a back press goes to it first.
 */
public abstract class FragmentHostActivity extends BaseActivity {
    private BaseFragment fragment;

    /** The fragment this route shows. */
    protected abstract BaseFragment newFragment();

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        // A fragment restored after recreation is reused, so newFragment is only called when the
        // container is empty.
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = newFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onBackPressed() {
        // The default back only runs when the fragment does not take the back press.
        if (!fragment.shouldInterceptBack()) {
            super.onBackPressed();
        }
    }
}
