package com.edu.android.aikid.teach;

import android.support.annotation.Keep;

import com.edu.android.aikid.teach.activity.TeachFragment;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.depend.api.TeachDepend;

/**
 * The teach module as the other modules reach it (named in DependRegistry): the home screen for
 * MainActivity, and what a logout and the device registration mean to it.
 */
@Keep
public class TeachDependImpl implements TeachDepend {

    @Override
    public BaseFragment getNewFragment() {
        // Each call builds a new fragment, which the caller then owns.
        return new TeachFragment();
    }

    /** The cached lectures were the signed-out user's; the home list loads the visitor's anew. */
    @Override
    public void onLogout() {
        // This drops the teacher, title, status and marks of every lecture.
        LectureInfo2.clear();
    }

    /** Nothing of the teach module waits for the device id. */
    @Override
    public void onInitDid(boolean wasDidNull) {
    }

    /** No offline package of the web pages is installed, so there is no version to report. */
    @Override
    public String getGeckoVersion() {
        return "";
    }
}
