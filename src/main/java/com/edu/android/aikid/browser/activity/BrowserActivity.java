/*
 * Shows a web page in a single BrowserFragment, with the page URL and title taken from the
 * launching intent. When the "orientation" extra asks for a layout the screen isn't in, onCreate
 * requests that orientation before the base setup runs. initViews reuses a fragment already
 * registered under the tag "browser_fragment", so a recreated activity never adds a second copy.
 * Back presses always go to the fragment.
 */
package com.edu.android.aikid.browser.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bytedance.router.annotation.RouteUri;
import com.edu.android.aikid.browser.R;
import com.edu.android.common.activity.BaseActivity;

@RouteUri
public class BrowserActivity extends BaseActivity {
    private BrowserFragment browserFragment;
    private String title;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Landscape is requested only when the screen is in portrait, and it is reverse
            // landscape. A screen already in landscape keeps its current side.
            if ("landscape".equals(intent.getStringExtra("orientation"))) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if ("vertical".equals(intent.getStringExtra("orientation"))
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The orientation request is made before super.onCreate, so it is in place before the base
        // class's setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_activity);
        browserFragment = new BrowserFragment();
        Bundle bundle;
        bundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            bundle.putString("url",intent.getStringExtra("url"));
            title = intent.getStringExtra("title");
        }
        browserFragment.setArguments(bundle);
        // On recreation the fragment restored under this tag replaces the one built above. The
        // restored fragment keeps its own saved arguments and the fresh bundle is dropped.
        android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentByTag("browser_fragment");
        if (restored != null) {
            browserFragment = (BrowserFragment) restored;
            return;
        }
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container,browserFragment,"browser_fragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling never runs, so leaving the screen depends on the
        // fragment's goBack.
        browserFragment.goBack();
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // A missing or empty title extra falls back to the browser_title string resource.
        if(TextUtils.isEmpty(title)){
            title = getString(R.string.browser_title);
        }
        return false;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }
}
