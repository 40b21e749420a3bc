/*
 * Inflates the same feedback_activity layout used by the feedback activity and leaves every
 * BaseFragment setup hook empty, so it only supplies that view.
 */
package com.edu.android.aikid.feedback.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edu.android.aikid.feedback.R;
import com.edu.android.common.activity.BaseFragment;

public class FeedbackContainerFragment extends BaseFragment{

    /*
    * 获取view
    * */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.feedback_activity, container, false);
    }

    /*
   * 初始化View
   * */
    @Override
    protected void initView() {
    }

    /*
   * 初始化数据
   * */
    @Override
    protected void initData(Bundle bundle) {
    }

    /*
   * 初始化监听器
   * */
    @Override
    protected void initListener() {
    }

}
