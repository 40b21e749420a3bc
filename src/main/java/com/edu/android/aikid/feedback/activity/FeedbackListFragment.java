/*
 * Loads and shows the feedback thread in a ListView. Each load bumps requestSeq, builds a
 * FeedbackListRequest with a mode and runs it in a FeedbackSubmitTask given handler. handleMsg
 * accepts only a reply whose sequence matches the newest request, then updates items and the
 * adapter. The first load uses mode 5, whose reply triggers a follow-up full fetch, while f() lets
 * the host activity queue an incremental mode 3 load for the next onResume. Image taps from the
 * adapter are forwarded to FeedBackActivity.
 */
package com.edu.android.aikid.feedback.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.b.c;
import com.edu.android.aikid.feedback.FeedbackAdapter;
import com.edu.android.aikid.feedback.FeedbackImageCallback;
import com.edu.android.aikid.feedback.FeedbackItem;
import com.edu.android.aikid.feedback.FeedbackListRequest;
import com.edu.android.aikid.feedback.FeedbackSettings;
import com.edu.android.aikid.feedback.FeedbackSubmitTask;
import com.edu.android.aikid.feedback.R;
import com.edu.android.common.activity.BaseFragment;
import com.ss.android.common.util.ErrorCodeMessages;
import com.bytedance.monitor.core.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackListFragment extends BaseFragment implements c.a_2, FeedbackImageCallback {

    private FeedbackAdapter adapter;

    private ListView listView;
    private ProgressBar loadingBar;

    /**
     * Shared with the adapter through setData. Mode 3 replies append to it, and modes 1, 4 and 5
     * replace its contents.
     */
    private List<FeedbackItem> items = new ArrayList<>();

    private c handler = new c(this);

    /**
     * True while a request is in flight. It is set when a task starts and cleared in handleMsg on
     * both the failure and the success path.
     */
    private boolean loading = false;

    /**
     * Sequence number of the newest request. Example: after requests 1 and 2 start, a late reply
     * carrying 1 is dropped in handleMsg.
     */
    private int requestSeq;

    /**
     * Set through f() after a successful send, and consumed on the next onResume().
     */
    private boolean refreshPending = false;

    private String appKey;
    private Context context;

    @Override
    protected void initView() {

    }

    /**
     * Runs after onCreateView, so listView already exists. The first load is mode 5 from item id
     * 0, using the key from the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appKey = bundle.getString("key_appkey");
        }

        context = getActivity();

        adapter = new FeedbackAdapter(context, this);

        listView.setAdapter(adapter);

        requestSeq++;
        loading = true;

        long itemId = 0;
        FeedbackListRequest r = new FeedbackListRequest(appKey, 0, itemId, -1, requestSeq, 5);
        FeedbackSubmitTask task = new FeedbackSubmitTask(handler, context, r);
        task.start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feedback_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.listview);
        loadingBar = (ProgressBar) root.findViewById(R.id.progressbar);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is created in onActivityCreated, which runs before onResume.
        adapter.resume();
        if (refreshPending) {
            // If a load is already running, the queued reload is dropped instead of being started
            // alongside it.
            if (loading) {
                refreshPending = false;
                return;
            }
            requestSeq++;

            loading = true;

            loadingBar.setVisibility(View.GONE);
            long itemId = 0;
            // The incremental load is anchored at the id of the last item, or 0 when the list is
            // empty. Example: ids [7, 9] give 9.
            if (items != null && items.size() > 0) {
                itemId = items.get(items.size() - 1).id;
            }
            FeedbackListRequest r = new FeedbackListRequest(appKey, 0, itemId, -1, requestSeq, 3);
            FeedbackSubmitTask task = new FeedbackSubmitTask(handler, context, r);
            task.start();
        }
        refreshPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.pause();
    }

    void f() {
        refreshPending = true;
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies arriving after the view is gone are ignored, since the code below touches
        // listView and loadingBar.
        if (!isViewCreated()) {
            return;
        }

        if (msg.obj instanceof FeedbackListRequest) {
            FeedbackListRequest req = (FeedbackListRequest)msg.obj;
            if (requestSeq != req.requestSeq) {
                return;
            }
            // what 11 is the failure path. The toast is skipped only when arg1 is 19 and items are
            // already on screen.
            if (msg.what == 11) {
                if (msg.arg1 != 19 || items.isEmpty()) {
                    DisplayUtils.showToastWithIcon(context, R.drawable.close_popup_textpage, getString(ErrorCodeMessages.getMessageId(msg.arg1)));
                }
                loading = false;

                loadingBar.setVisibility(View.GONE);
            } else {
                // Mode 3 appends only items whose ids are new. Any mode other than 1, 3, 4 or 5
                // returns here without touching the adapter.
                if (req.mode == 3) {
                    List<FeedbackItem> temp = mergeItems(items, req.items);
                    items.addAll(temp);
                } else if(req.mode == 4
                        || req.mode == 5
                        || req.mode == 1){
                    if(req.mode == 1){
                        FeedbackSettings.getInstance().setLastRefreshTime(System.currentTimeMillis(), context);
                    }
                    items.clear();
                    items.addAll(req.items);
                } else {
                    return;
                }

                adapter.setData(items, req.extra);
                // Selecting the position equal to the count scrolls to the end of the list.
                listView.setSelection(adapter.getCount());

                loading = false;

                loadingBar.setVisibility(View.GONE);

                // A mode 5 reply is followed by a full fetch from id 0. It uses mode 1 if more
                // than 864,000,000 ms (10 days) have passed since the time stored on the last mode
                // 1 reply, otherwise mode 4. Without a network only a toast is shown.
                if (req.mode == 5) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        requestSeq++;
                        loading = true;
                        //10 days
                        int mode=4;
                        if((System.currentTimeMillis() - FeedbackSettings.getInstance().getLastRefreshTime()) > 10 * 24 * 3600 * 1000L){
                            //超过10天未刷新
                            mode=1;
                        }
                        FeedbackListRequest r = new FeedbackListRequest(appKey, 0, 0, -1,
                                requestSeq, mode);
                        FeedbackSubmitTask task = new FeedbackSubmitTask(handler, context, r);
                        task.start();
                    }
                    else{
                        DisplayUtils.showToastWithIcon(context, R.drawable.close_popup_textpage, R.string.ss_error_no_connections);
                    }
                }
            }
        }
    }

    /**
     * Returns the entries of fetched whose id is not in existing, in fetched order. Example: ids [1,2]
     * and [2,3] give [3]. An empty existing returns all of fetched, and an empty fetched returns an
     * empty list.
     */
    private List<FeedbackItem> mergeItems(List<FeedbackItem> existing,
                                          List<FeedbackItem> fetched) {
        List<FeedbackItem> temp = new ArrayList<>();
        if (existing == null || existing.size() <= 0) {
            temp.addAll(fetched);
            return temp;
        }
        if (fetched == null || fetched.size() <= 0) {
            return temp;
        }
        HashMap tag = new HashMap<>();
        for (FeedbackItem item : existing) {
            tag.put(item.id, item);
        }

        for (FeedbackItem item1 : fetched) {
            if (!tag.containsKey(item1.id)) {
                temp.add(item1);
            }
        }
        return temp;
    }

    /**
     * Forwards only while the view exists and the host is FeedBackActivity.
     */
    @Override
    public void openImagePreview(String path, String activityName, Bitmap image) {
        if(!isViewCreated()){
            return;
        }
        FragmentActivity activity = getActivity();
        if(!(activity instanceof FeedBackActivity)) {
            return;
        }
        ((FeedBackActivity)activity).openImagePreview(path, activityName, image);
    }
}
