/*
 * Hosts the feedback list screen. It reads the app key and swipe flags from the launching intent,
 * attaches a single FeedbackListFragment under the tag "_my_", and opens SubmitFeedbackActivity
 * when the write button is tapped. A RESULT_OK from that screen under request code 1001 marks the
 * list fragment for reload. The fragment calls back into openImagePreview to show a picture full
 * screen. initData must run after initViews because it looks up views in the layout that initViews
 * sets.
 */
package com.edu.android.aikid.feedback.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.frameworks.base.core.cache.request.RequestTracker;
import com.bytedance.router.annotation.RouteUri;
import com.edu.android.aikid.feedback.FeedbackSettings;
import com.edu.android.aikid.feedback.R;
import com.edu.android.common.activity.CommonTitleActivity;
import com.edu.android.util.LayoutDirectionUtils;
import com.ss.android.common.util.e;

@RouteUri
public class FeedBackActivity extends CommonTitleActivity {

	/**
	 * Set from the "key_appkey" extra in initData and turned into an empty string if absent. It is
	 * read at click time when the submit screen is opened.
	 */
	private String appKey = null;
    boolean slideOutLeft = false;
    private FragmentManager fragmentManager;
    private FeedbackListFragment listFragment;
    private RequestTracker pendingRequest;
    private View titleBar2;
    private TextView backButton2;
	private TextView titleView;
	private View writeButton;
	private boolean useSwipe;
	private boolean hideTitleInPortrait;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // pendingRequest is only created in initData, so it is still null if the activity is
	    // destroyed before that ran.
	    if(pendingRequest != null){
	        pendingRequest.cancelAll();
	    }
	}

	/**
	 * Wires the custom title bar. Back goes through onBackPressed so the task-root handling
	 * applies. The write button starts the submit screen for a result under code 1001, which
	 * onActivityResult checks.
	 */
	private void initViews2() {
        titleBar2 = findViewById(R.id.title_bar_feedback);
        backButton2 = (TextView) findViewById(R.id.back);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("意见反馈");
        // The notch check is made once here, and updateTitleVisibility reuses the flag on every
        // later call.
        hideTitleInPortrait = LayoutDirectionUtils.hasNotch(titleView);
        updateTitleVisibility();
        writeButton = findViewById(R.id.write_btn);

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(FeedBackActivity.this, SubmitFeedbackActivity.class);
                // 通过Intent传递appKey参数到SubmitFeedbackActivity
                intent.putExtra("key_appkey", appKey);
                startActivityForResult(intent, 1001);
            }
        });
        ((TextView)findViewById(R.id.post_comment)).setText("期待您的意见反馈");
    }

    /**
     * Acts only when the notch flag is set. Portrait hides the title with INVISIBLE, which keeps
     * its space in the bar, and any other orientation shows it again.
     */
    private void updateTitleVisibility() {
        if (hideTitleInPortrait) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    updateTitleVisibility();
	}

    /**
     * Called by FeedbackListFragment. It does nothing while finishing or when path is empty, and
     * passes only path on to the preview screen.
     */
    void openImagePreview(String path, String activityName, Bitmap image) {
        if(isFinishing()){
            return;
        }
        if(EmptyChecker.isEmpty(path)){
            return;
        }
        SingleImagePreviewActivity.startPreview(this, path);
    }

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
	    // Only request code 1001 is consumed here; every other code falls through to the
	    // superclass.
	    if(requestCode == 1001){
	        if(resultCode == RESULT_OK){
	            // "_my_" must match the tag used in initData. f() only marks the list for reload,
	            // and the reload happens later in the fragment's onResume().
	            Fragment f = getSupportFragmentManager().findFragmentByTag("_my_");
	            if (f instanceof FeedbackListFragment) {
	                ((FeedbackListFragment) f).f();
	            }
	        }
	    }else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        Intent jumpIntent = null;
        // The jump intent is computed only when this activity is the task root. If non-null, it is
        // started right after finish().
        if (isTaskRoot()) {
            jumpIntent = e.a(this, getPackageName());
        }

        finish();

        if (jumpIntent != null) {
            startActivity(jumpIntent);
        }
    }

	@Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

	@Override
	protected void initViews() {
		setContentView(R.layout.feedback_activity);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
	    // Views are wired before the intent is read, which works because the write button reads
	    // appKey only when clicked.
	    initViews2();
		Intent intent = getIntent();
        if (intent != null) {
            appKey = intent.getStringExtra("key_appkey");
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            slideOutLeft = intent.getBooleanExtra("slide_out_left", false);
        }
        // A missing extra becomes an empty string, so the fragment argument and the submit intent
        // carry a string rather than null.
        if (appKey == null) {
            appKey = "";
        }
        pendingRequest = new RequestTracker();
        Bundle args = new Bundle();
        args.putString("key_appkey", appKey);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment under "_my_", so it is
        // reused instead of adding a second copy. Only a newly created fragment receives the
        // arguments bundle.
        Fragment existing = fragmentManager.findFragmentByTag("_my_");
        if (existing instanceof FeedbackListFragment) {
            listFragment = (FeedbackListFragment) existing;
        } else {
            listFragment = new FeedbackListFragment();
            listFragment.setArguments(args);
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.add(R.id.fragment_container, listFragment, "_my_");
            t.commit();
        }
        // Opening this screen clears the new-feedback flag in FeedbackSettings.
        FeedbackSettings.getInstance().setHasNewFeedback(false);
		setTitleRes(R.string.feedback_title);
	}
}
