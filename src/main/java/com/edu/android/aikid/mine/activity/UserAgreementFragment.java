/*
 * Shows a single agreement page in a WebView. onCreateView reads "url" and "title" from the
 * fragment arguments and builds a BrowserConfig with offline cache settings when OfflineConfig is
 * enabled. initView loads the URL, sets the title and makes the back row finish the host activity,
 * and onDestroy destroys the WebView.
 */
package com.edu.android.aikid.mine.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.ies.offline.OfflineCacheConfig;
import com.edu.android.aikid.browser.config.BrowserConfig;
import com.edu.android.aikid.mine.R;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.offline.OfflineConfig;
import com.edu.android.common.offline.OfflineResourceChecker;

public class UserAgreementFragment  extends BaseFragment {
    private View titleBackContainer;
    private TextView agreeTitle;
    private WebView webView;
    private String url;
    private String title;

    private BrowserConfig browserConfig;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_agreement_fragment, null);
        titleBackContainer = view.findViewById(R.id.title_back_container);
        webView = view.findViewById(R.id.webview);

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        browserConfig = new BrowserConfig();
        OfflineConfig offlineConfig = OfflineConfig.getConfig();
        // The cache config, with its directory, URL patterns and resource filter, is attached only
        // when offline support is enabled; otherwise browserConfig keeps its defaults.
        if (offlineConfig.isEnabled()) {

            OfflineCacheConfig config = OfflineCacheConfig.create(
                    offlineConfig.getCacheDir())
                    .setPatterns(offlineConfig.getPatterns())
                    .setUrlFilter(new OfflineResourceChecker())
                    .setEnabled(true);

            browserConfig.setConfig(config);
        }

        // The fragment must be created with an arguments Bundle; without one, getArguments()
        // returns null and the next line throws.
        Bundle arguments = getArguments();
        url = arguments.getString("url");
        title = arguments.getString("title");
        agreeTitle = view.findViewById(R.id.agree_title);
        return view;
    }


    @Override
    protected void initView() {
        titleBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        webView.loadUrl(url);
        agreeTitle.setText(title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreateView never ran, so there is no WebView to
        // release.
        if(webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
