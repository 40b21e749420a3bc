/*
 * An empty fragment whose overridden hooks only call the base class or do nothing, so
 * BaseFragment's default behaviour stands.
 */
package com.edu.android.aikid.teach.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.edu.android.common.activity.BaseFragment;

public class PlainTeachActivity extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {

    }
}
