/*
 * Callbacks for a title bar's back, title and right-text clicks.
 */
package com.edu.android.common.widget;

public interface TitleBarListener {

    public void onBackClick();

    public void onTitleClick();

    public void onRightTextClick();

}
