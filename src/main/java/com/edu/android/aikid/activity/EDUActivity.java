/*
 * Base activity that shows one fragment supplied by the TeachDepend module service inside
 * fragment_container. initViews first looks for a fragment already attached under the tag
 * "main_fragment" and only creates and adds a new one when none exists and the service is
 * registered. Subclasses read the fragment and fragmentLoaded fields, and the message, listener
 * and data hooks do nothing here.
 */
package com.edu.android.aikid.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.common.utility.b.c;
import com.edu.android.aikid.R;
import com.edu.android.common.activity.BaseActivity;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.TeachDepend;

public class EDUActivity extends BaseActivity implements c.a_2 {
    protected BaseFragment fragment;
    protected boolean fragmentLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        TeachDepend teachService = ModuleRouter.getService(TeachDepend.class);
        // Looking up the tag first keeps a recreated activity, whose fragments the FragmentManager
        // restores, from adding a second copy.
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("main_fragment");
        // If the service is not registered and nothing was restored, fragment stays null;
        // MainActivity.onBackPressed checks for that case.
        if (teachService != null && fragment == null) {
            fragment = teachService.getNewFragment();
            Bundle arguments = new Bundle();
            fragment.setArguments(arguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "main_fragment");
            transaction.commit();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setBackgroundDrawableResource(R.color.background);
        refresh();
    }

    /**
     * Private, so it is not overridden: onResume here always calls this empty version, not
     * MainActivity's private refresh that registers the network receiver.
     */
    private void refresh() {
        return;
    }
}
