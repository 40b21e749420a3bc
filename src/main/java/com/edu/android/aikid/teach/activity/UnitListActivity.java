/*
 * Lists the units of the current level in a horizontal list and lets the user pick a unit or
 * change level. Each onResume reads whether a user session exists and the stored level id, then
 * loadUnits fetches the units for the level SessionUtils reports, skipping the fetch when that
 * level is already shown and dropping replies for a level that is no longer current. Picking a
 * unit stores its id in the user or visitor preferences and finishes the activity, and closing the
 * level dialog runs loadUnits again.
 */
package com.edu.android.aikid.teach.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.UnitInfo;
import com.edu.android.aikid.teach.entity.UnitListData;
import com.edu.android.aikid.teach.provider.LectureProvider;
import com.edu.android.aikid.teach.views.ChooseLevelDialog;
import com.edu.android.aikid.teach.views.SpacingItemDecoration;
import com.edu.android.aikid.teach.views.UnitListAdapter;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.SessionUtils;
import com.edu.android.util.ClickThrottle;
import com.edu.android.widget.ErrorView;

import java.util.HashMap;
import java.util.List;

public class UnitListActivity extends BaseFragment {

    private View backView;

    private TextView levelView;
    private RecyclerView recyclerView;
    private UnitListAdapter adapter;
    private ErrorView errorView;

    private String sessionKey;
    private String levelId;
    /**
     * Level whose units are on screen; it is set only on a successful reply, so after an error the
     * next loadUnits fetches again.
     */
    private String loadedLevelId;
    /**
     * Level id read from preferences on each resume, compared with the current level in
     * shouldInterceptBack.
     */
    private String savedLevelId;
    private boolean loggedIn;

    private List<UnitInfo> unitList;
    private ChooseLevelDialog levelDialog;
    private View.OnClickListener clickListener;
    private String levelName;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teach_unit_activity, container, false);
        backView = view.findViewById(R.id.unit_back);
        levelView = (TextView) view.findViewById(R.id.unit_level);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // 0 is the horizontal orientation, so the units scroll sideways.
        manager.setOrientation(0);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.teach_unit_list_left), getResources().getDimensionPixelSize(R.dimen.teach_unit_list_middle), getResources().getDimensionPixelSize(R.dimen.teach_unit_list_left)));

        errorView = (ErrorView) view.findViewById(R.id.error_view);
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying goes through the same level check, so it only refetches when no reply
                // for the current level has succeeded.
                loadUnits();
            }
        });
        return view;
    }

    @Override
    protected void initListener() {
        adapter = new UnitListAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnUnitClickListener(new UnitListAdapter.OnUnitClickListener() {
            @Override
            public void onUnitClick(View v, int pos) {
                if (!ClickThrottle.shouldAllow()) {
                    return;
                }
                // pos indexes unitList, which is the list last handed to the adapter in
                // refreshAdapter, so the two must stay in step.
                String id = unitList.get(pos).getUnitId();
                // loggedIn, from the last onResume, picks the user key unit_id or the visitor key
                // visitor_unit_id.
                if (loggedIn) {
                    PreferenceStore.getUserEditor(getActivity()).putString("unit_id", id).apply();
                } else {
                    PreferenceStore.getVisitorEditor(getActivity()).putString("visitor_unit_id", id).apply();
                }

                EventLogger.logEvent("enter_lesson_list", new HashMap<String, Object>(), true);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.shouldAllow()) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.unit_back) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (id == R.id.unit_level) {
                    showLevelDialog();
                }
            }
        };


        backView.setOnClickListener(clickListener);
        levelView.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty session_key in the user preferences counts as logged in; this flag picks
        // which store is read here and written on unit clicks and on back.
        loggedIn = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(getContext()).getString("session_key", ""));
        if (loggedIn) {
            savedLevelId = PreferenceStore.getUserPrefs(getActivity()).getString("level_id", "");
        } else {
            savedLevelId = PreferenceStore.getVisitorPrefs(getActivity()).getString("visitor_level_id", "");
        }

        loadUnits();
    }

    @Override
    protected void initView() {    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // When the launching intent carries lecture_Offline as true, the level dialog opens at
        // once.
        boolean offlineLevel = getActivity().getIntent().getBooleanExtra("lecture_Offline", false);

        if (offlineLevel) {
            showLevelDialog();
        }

        EventLogger.logEvent("enter_unit_list", new HashMap<String, Object>());
    }

    private void loadUnits() {
        SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
        // sessionKey takes the course id and is sent with the level id in the request.
        sessionKey = sessionInfo.getCourseId();
        levelId = sessionInfo.getLevelId();

        // the units of this level are already shown
        if (TextUtils.equals(levelId, loadedLevelId)) {
            return;
        }

        showDefaultLoading();
        // Later loadUnits calls may replace levelId before this reply arrives, so the requested
        // level is captured for the check in onSuccess.
        final String requestedLevelId = levelId;
        LectureProvider.getInstance().getUnitList(levelId, sessionKey, new ProviderCallback<UnitListData>() {
            @Override
            public void onSuccess(UnitListData data) {
                // A response for a level that is no longer current is ignored.
                if (!TextUtils.equals(requestedLevelId, levelId)) {
                    return;
                }
                dismissLoading();
                errorView.setVisibility(View.GONE);
                loadedLevelId = requestedLevelId;
                unitList = data.getUnitList();
                levelName = data.getLevelName();
                showTitle(data.getCourseName(), levelName);
                refreshAdapter();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are not checked against the current level and leave loadedLevelId
                // unchanged, so the error view's retry fetches the level again.
                dismissLoading();
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showTitle(String courseName, String levelName) {
        // Spaces are removed from the level name only: course Math with level Level 2 gives Math
        // Level2; levelName must not be null.
        String title = courseName + " " + levelName.replace(" ", "");
        levelView.setText(title);
    }


    private void refreshAdapter() {
        adapter.setUnits(unitList, levelName);
    }

    public boolean isLevelDialogShowing() {
        return levelDialog != null && levelDialog.isShowing();
    }


    private void showLevelDialog() {
        // The dialog is built once and reused, so its dismiss callback is registered only on first
        // use.
        if (levelDialog == null) {
            levelDialog = new ChooseLevelDialog(getActivity(), true, "unit");
            levelDialog.setDismissCallback(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    levelView.setBackgroundResource(R.drawable.teach_unit_level_down);
                    // Reloading after every dismiss costs nothing when the level is unchanged,
                    // since loadUnits returns early for a level already shown.
                    loadUnits();
                }
            });

        }
        levelDialog.show();
        // The level view shows the up drawable while the dialog is open and goes back to down in
        // the dismiss callback.
        levelView.setBackgroundResource(R.drawable.teach_unit_level_up);
    }

    public void dismissLevelDialog() {
        if (levelDialog != null) {
            levelDialog.dismiss();
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // the level differs from the stored one: store its first unit
        if (unitList != null && unitList.size() > 0 && TextUtils.equals(loadedLevelId, levelId)) {
            if (!TextUtils.equals(savedLevelId, levelId)) {
                if (loggedIn) {
                    PreferenceStore.getUserEditor(AppContext.getInstance()).putString("unit_id", unitList.get(0).getUnitId()).apply();
                } else {
                    PreferenceStore.getVisitorEditor(AppContext.getInstance()).putString("visitor_unit_id", unitList.get(0).getUnitId()).apply();
                }
            }
        }

        // Storing the unit has no effect on the result, which is always the parent's.
        return super.shouldInterceptBack();
    }

}
