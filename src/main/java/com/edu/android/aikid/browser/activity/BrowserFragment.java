/*
 * Adds no members and behaves exactly like the inherited WebViewFragment.
 */
package com.edu.android.aikid.browser.activity;

public class BrowserFragment extends WebViewFragment {

}
