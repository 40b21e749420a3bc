/*
 * Holds the profile and settings fragments in one container and switches between them with two
 * tabs. initViews reuses the fragments the manager restored by tag, or adds both with settings
 * hidden so the profile shows first. The tab listeners then show one fragment and hide the other
 * in a single transaction.
 */
package com.edu.android.aikid.mine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.edu.android.aikid.mine.R;
import com.edu.android.common.activity.BaseActivity;

/**
 * The mine screens (//mine/mine): the profile (ProfileEditFragment) and the settings
 * (SettingFragment) in one container, one shown at a time, chosen by the two tabs beside it.
 */
public class MineActivity extends BaseActivity {
    private Fragment profile;
    private Fragment setting;

    @Override
    protected void initViews() {
        setContentView(R.layout.mine_activity);
        // Looking the fragments up by tag reuses the ones restored after recreation, instead of
        // stacking new ones on top of them.
        profile = getSupportFragmentManager().findFragmentByTag("profile");
        setting = getSupportFragmentManager().findFragmentByTag("setting");
        if (profile == null || setting == null) {
            profile = new ProfileEditFragment();
            setting = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, profile, "profile")
                    .add(R.id.fragment_container, setting, "setting")
                    .hide(setting)
                    .commit();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // These listeners read the profile and setting fields set in initViews, so initViews must
        // run before them.
        findViewById(R.id.mine_tab_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnly(profile, setting);
            }
        });
        findViewById(R.id.mine_tab_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnly(setting, profile);
            }
        });
    }

    /**
     * Show and hide go in one commit, so the two fragments never appear together.
     */
    private void showOnly(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }
}
