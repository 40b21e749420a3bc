/*
 * Shows a full-screen dialog where the user picks a level from a horizontal list and then a
 * textbook from a paged view below it. Levels come from LectureProvider.getLevelList into the
 * courses list. restoreSelection marks the level that holds the stored level_id, and showLevel
 * feeds that level's textbooks to the pager. Tapping a textbook posts the choice, writes it to
 * user or visitor prefs, and dismisses. Whether the stored dismiss listener fires depends on that
 * path. A first-time preference flag makes the pager scroll once, as a hint, when a level has more
 * than four textbooks.
 */
package com.edu.android.aikid.teach.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.DisplayUtils;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.CourseInfo;
import com.edu.android.aikid.teach.entity.LevelListData;
import com.edu.android.aikid.teach.entity.TextbookInfo;
import com.edu.android.aikid.teach.provider.LectureProvider;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.network.LoginGuard;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.SessionUtils;
import com.edu.android.widget.ErrorView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseLevelDialog extends Dialog {

    /**
     * When true the dialog can be cancelled, dismissed by tapping the root view, and shows the
     * close button; it also selects the first-time key and the logged first_time value.
     */
    private boolean closable;

    private View rootView;

    private RecyclerView levelRecycler;
    private CourseListAdapter levelAdapter;

    private ViewPager textbookPager;
    private TextbookPagerAdapter textbookAdapter;

    private TextBookPageIndicator textbookIndicator;

    private View popClose;
    private ErrorView errorView;
    private View loadErrorView;

    private List<CourseInfo> courses;
    private List<TextbookInfo> textbooks;

    /**
     * True until the scroll hint has run once for this firstTimeKey; read from user prefs at
     * construction.
     */
    private boolean chooseLevelFirst;
    private String firstTimeKey;
    private String fromSource;

    /**
     * Kept apart from the dialog's own listener so saveSelection can attach or drop it depending
     * on where the selection was stored.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public ChooseLevelDialog(Context context, boolean closable, String fromSource) {
        super(context, R.style.teach_Dialog_Fullscreen);
        setCancelable(closable);
        setCanceledOnTouchOutside(false);
        this.closable = closable;

        // The key ends in "true" or "false", so closable and non-closable dialogs track their
        // first-time hint separately.
        firstTimeKey = "choose_level_first_" + closable;

        // A missing key counts as first time.
        chooseLevelFirst = PreferenceStore.getUserPrefs(context).getBoolean(firstTimeKey, true);
        this.fromSource = fromSource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.teach_choose_level);

        rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closable dialogs react to taps on the background.
                if (closable) {
                    dismiss();
                }
            }
        });

        levelRecycler = (RecyclerView) findViewById(R.id.recyclerview_level);
        levelRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The three spacing values are given in dp and converted to pixels for the current
        // display.
        levelRecycler.addItemDecoration(
                new SpacingItemDecoration((int) DisplayUtils.dpToPx(getContext(), 30.0F),
                        (int) DisplayUtils.dpToPx(getContext(), 6.0F),
                        (int) DisplayUtils.dpToPx(getContext(), 29.0F)));
        levelAdapter = new CourseListAdapter();
        levelAdapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectLevel(position);
            }
        });
        levelRecycler.setAdapter(levelAdapter);

        textbookPager = (ViewPager) findViewById(R.id.viewpager_textbook);
        textbookAdapter = new TextbookPagerAdapter(getContext());
        textbookAdapter.setOnTextbookClickListener(new TextbookPagerAdapter.OnTextbookClickListener() {
            @Override
            public void onTextbookClick(TextbookInfo textbook) {
                // Course type 1 is treated as the unit path, and a non-empty session_key as logged
                // in; together they decide where saveSelection writes and whether login is opened.
                boolean isFromUnit = textbook.getCourseType() == 1;
                boolean isFromLogin = !TextUtils.isEmpty(
                        PreferenceStore.getUserPrefs(getContext()).getString("session_key", ""));
                SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
                String oldCourseId = sessionInfo.getCourseId();
                String oldLevelId = sessionInfo.getLevelId();
                String courseId = textbook.getCourseId();
                String levelId = textbook.getLevelId();
                EventLogger.logEvent("click_switch_material", new HashMap<String, Object>());
                // Choosing the textbook already in the session only closes the dialog, with no
                // network call.
                if (TextUtils.equals(oldCourseId, courseId) && TextUtils.equals(oldLevelId, levelId)) {
                    dismiss();
                    return;
                }
                saveSelection(courseId, levelId, isFromLogin, isFromUnit);
                // With neither a session nor the unit path, the login route is opened with the
                // chosen ids. saveSelection runs in parallel and clears the dismiss listener when
                // it succeeds.
                if (!isFromLogin && !isFromUnit) {
                    com.bytedance.router.h.a(getContext(), "//account/login")
                            .a("courseId", courseId)
                            .a("levelId", levelId)
                            .a("isFromUnit", TextUtils.equals("unit", fromSource))
                            .a();
                }
            }
        });
        textbookPager.setAdapter(textbookAdapter);

        textbookIndicator = (TextBookPageIndicator) findViewById(R.id.textbook_indicator);
        textbookIndicator.setViewPager(textbookPager);

        popClose = findViewById(R.id.pop_close);
        popClose.setVisibility(closable ? View.VISIBLE : View.GONE);

        // Only the first creation with no data triggers a load; later shows reuse courses through
        // restoreSelection.
        if (courses == null || courses.size() == 0) {
            loadLevels();
        }

        loadErrorView = findViewById(R.id.load_list_error_view);
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setText("数据加载异常，请检查网络");
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLevels();
            }
        });
    }

    private void selectLevel(int position) {
        // Clears every level first so that exactly one stays selected.
        for (int i = 0; i < courses.size(); i++) {
            courses.get(i).getLevelInfo().setSelect(false);
        }
        courses.get(position).getLevelInfo().setSelect(true);
        showLevel(position);
        // An empty textbook list makes get(0) throw; the catch skips only the event log, so the
        // selection and display still stand.
        try {
            String levelId = courses.get(position).getTextbookList().get(0).getLevelId();
            Map<String, Object> params = new HashMap<>();
            params.put("grade_id", levelId);
            EventLogger.logEvent("click_switch_grade", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSelection(final String courseId, final String levelId, final boolean fromLogin,
                               final boolean isFromUnit) {
        // A response that is not successful returns early and leaves the dialog open. A network
        // error shows the net-error prompt and also leaves it open.
        LectureProvider.getInstance().postLevel(courseId, levelId, new ProviderCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                // The logged-in path writes the user prefs, the unit path writes the visitor
                // prefs, and either one clears the stored unit id.
                if (fromLogin) {
                    PreferenceStore.getUserEditor(AppContext.getInstance()).putString("course_id", courseId).apply();
                    PreferenceStore.getUserEditor(AppContext.getInstance()).putString("level_id", levelId).apply();
                    PreferenceStore.getUserEditor(AppContext.getInstance()).putString("unit_id", "").apply();
                } else if (isFromUnit) {
                    PreferenceStore.getVisitorEditor(AppContext.getInstance()).putString("visitor_course_id", courseId)
                            .apply();
                    PreferenceStore.getVisitorEditor(AppContext.getInstance()).putString("visitor_level_id", levelId)
                            .apply();
                    PreferenceStore.getVisitorEditor(AppContext.getInstance()).putString("visitor_unit_id", "").apply();
                }
                // The stored dismiss callback is attached only when the selection was saved
                // locally. Otherwise it is removed, so dismissing while the login screen opens
                // does not trigger it.
                if (fromLogin || isFromUnit) {
                    ChooseLevelDialog.this.setOnDismissListener(dismissListener);
                } else {
                    ChooseLevelDialog.this.setOnDismissListener(null);
                }
                dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                LoginGuard.showNetError();
            }
        });
    }

    @Override
    public void show() {
        try {
            // On the first show, super.show runs onCreate, which starts the load. restoreSelection
            // then returns at once until courses arrive, and marks the stored level on later
            // shows.
            super.show();
            restoreSelection();
            Map<String, Object> params = new HashMap<>();
            // A closable dialog is logged as not first time, and a non-closable one as first time.
            params.put("first_time", closable ? "no" : "yes");
            EventLogger.logEvent("enter_course_list", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void autoScrollTextbooks() {
        if (!chooseLevelFirst) {
            return;
        }
        // The flag is cleared in memory and in prefs before scrolling, so the hint runs at most
        // once per key.
        chooseLevelFirst = false;
        PreferenceStore.getUserEditor(getContext()).putBoolean(firstTimeKey, false).apply();

        // Jumps to page 1 and, after one second, animates back to page 0 to show that more pages
        // exist.
        textbookPager.setCurrentItem(1);
        final List<TextbookInfo> currentTextbooks = textbooks;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The return is skipped if the dialog has closed, the adapter holds a different
                // list (another level was chosen), or the user has left page 1.
                if (!isShowing()) {
                    return;
                }
                if (textbookAdapter.getTextbooks() != currentTextbooks) {
                    return;
                }
                if (textbookPager.getCurrentItem() != 1) {
                    return;
                }
                textbookPager.setCurrentItem(0, true);
            }
        }, 1000L);
    }

    private void loadLevels() {
        LectureProvider.getInstance().getLevelList(new ProviderCallback<LevelListData>() {
            @Override
            public void onSuccess(LevelListData levelData) {
                loadErrorView.setVisibility(View.GONE);
                // Replaces the whole list, then reapplies the stored selection, which also
                // refreshes both adapters.
                courses = levelData.getCourses();
                restoreSelection();
            }

            @Override
            public void onError(Throwable throwable) {
                loadErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void restoreSelection() {
        if (courses == null || courses.isEmpty()) {
            return;
        }

        // With no matching stored level id, the first level (index 0) is selected; an empty course
        // list returns above.
        int index = 0;
        String storedLevelId = PreferenceStore.getUserPrefs(getContext()).getString("level_id", "");
        // The break leaves only the inner loop, so every course is still deselected. If several
        // courses hold the stored id, the last one wins; for example, a match in courses 0 and 2
        // selects index 2.
        for (int i = 0; i < courses.size(); i++) {
            List<TextbookInfo> textbookInfoList = courses.get(i).getTextbookList();
            for (TextbookInfo textbookInfo : textbookInfoList) {
                if (TextUtils.equals(textbookInfo.getLevelId(), storedLevelId)) {
                    index = i;
                    break;
                }
            }
            courses.get(i).getLevelInfo().setSelect(false);
        }
        courses.get(index).getLevelInfo().setSelect(true);

        showLevel(index);
    }

    private void showLevel(int index) {
        // The level adapter always gets the current list, so selection flags changed by the
        // callers are redrawn.
        levelAdapter.setCourses(courses);
        textbooks = courses.get(index).getTextbookList();
        textbookAdapter.setTextbooks(textbooks);
        // Each level change starts at the first textbook page.
        textbookPager.setCurrentItem(0);
        // More than four textbooks shows the page indicator and may run the one-time scroll hint;
        // four or fewer hide the indicator while still taking its layout space.
        if (textbooks.size() > 4) {
            textbookIndicator.setVisibility(View.VISIBLE);
            textbookIndicator.populate();
            autoScrollTextbooks();
        } else {
            textbookIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Use this rather than setOnDismissListener so saveSelection can later reattach the listener.
     */
    public void setDismissCallback(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        setOnDismissListener(listener);
    }

    @Override
    @Deprecated
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
