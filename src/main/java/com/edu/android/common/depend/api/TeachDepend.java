/*
 * Contract that supplies a new BaseFragment, receives onLogout and onInitDid calls, and returns a
 * version string.
 */
package com.edu.android.common.depend.api;

import com.edu.android.common.activity.BaseFragment;

public interface TeachDepend {
    // 生成个人教学fragment
    public BaseFragment getNewFragment();

    public void onLogout();

    public void onInitDid(boolean wasDidNull);

    String getGeckoVersion();
}
