package com.edu.android.aikid.teach.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.edu.android.common.activity.BaseFragment;

/**
 * Fragment with no content or behavior of its own; all work is in BaseFragment.
 */
public class PlainTeachActivity extends BaseFragment {

    @Override
    public void a(@Nullable Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvents() {

    }
}
