/*
 * Shows a homework web page for a lesson and logs enter and finish events for it. initData builds
 * the page path from the intent's lesson id and source plus the session's course, level and unit
 * ids, loads it into the HomeworkView, and logs enter_main_video. Messages from the page then mark
 * completion, restart timing or close the screen. enterTime and isFinished are shared by the
 * message handler and onDestroy, which logs an unfinished finish_main_video only when the page has
 * not reported completion.
 */
package com.edu.android.aikid.teach.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.monitor.ClassMonitor;
import com.edu.android.aikid.teach.views.HomeworkView;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.TeachDepend;
import com.edu.android.common.jsbridge.JsMessage;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.SessionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkActivity extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "c";

    private ViewGroup rootView;
    private HomeworkView homeworkView;
    private ImageView exitButton;
    private String materialId;
    private String gradeId;
    private String unitId;
    private long lectureId;

    private String homeworkFrom;
    private int homeworkIndex;

    /**
     * Uptime just before the page load, used to report the homework_show time.
     */
    private long loadStartTime;
    /**
     * Start of the current viewing. Set in initView and reset by a replay click; durations are
     * whole seconds since it.
     */
    private long enterTime;
    /**
     * Set by enter_homework_finish and cleared by a replay click; it decides whether onDestroy
     * logs an unfinished viewing.
     */
    private boolean isFinished;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.teach_homework_layout, viewGroup, false);
        return rootView;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
        enterTime = SystemClock.uptimeMillis();
        homeworkView = (HomeworkView) rootView.findViewById(R.id.homework_view);
        exitButton = (ImageView) rootView.findViewById(R.id.exit_iv);
        exitButton.setOnClickListener(this);
        homeworkView.setListener(new HomeworkView.Listener() {
            @Override
            public void onMessage(JsMessage jsMessage) {
                // The func check for app.finishHomework runs only when eventName matches neither
                // named event. goBack is checked on every message.
                JSONObject jsonObject = jsMessage.params;
                String eventName = jsonObject.optString("eventName");
                if (TextUtils.equals(eventName, "enter_homework_finish")) {
                    isFinished = true;
                    Map<String, Object> logParams = new HashMap<>();
                    // Integer division truncates, so 4,900 ms gives a duration of 4.
                    logParams.put("duration", (SystemClock.uptimeMillis() - enterTime) / 1000);
                    logParams.put("chapter_finished", "yes");
                    logParams.put("phase", "after");
                    logParams.put("lesson_id", lectureId);
                    logParams.put("class_id", ClassMonitor.getClassId());
                    EventLogger.logEvent("finish_main_video", logParams, true);
                } else if (TextUtils.equals(eventName, "click_homework_replay")) {
                    isFinished = false;
                    enterTime = SystemClock.uptimeMillis();
                    Map<String, Object> logParams = new HashMap<>();
                    logParams.put("phase", "after");
                    logParams.put("lesson_id", lectureId);
                    logParams.put("enter_from", "replay");
                    logParams.put("class_id", ClassMonitor.getClassId());
                    EventLogger.logEvent("enter_main_video", logParams, true);
                } else if (jsMessage.func.equals("app.finishHomework")) {
                    LectureInfo2.markHomeworkFinished(lectureId);
                }
                if (jsMessage.func.equalsIgnoreCase("goBack")) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onPageFinished(String url) {
                // Each page finish reports its time since the single loadStartTime set in
                // initData.
                LectureFlagStore.reportDetailLaunch("homework_show", SystemClock.uptimeMillis() - loadStartTime);
            }

            @Override
            public void onError(String url, String description) {
                LectureFlagStore.reportServiceError("homework_whitescreen", url, description);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", description);
                    jsonObject.put("url", url);
                    jsonObject.put("fackon", ModuleRouter.getService(TeachDepend.class).getGeckoVersion());
                } catch (Exception e) {
                }

                // Only the second argument differs between the offline and connected cases.
                if (!NetworkStatus.isConnected()) {
                    com.bytedance.a.a.a.f.a("homework_whitescreen_new", 6, jsonObject);
                } else {
                    com.bytedance.a.a.a.f.a("homework_whitescreen_new", 7, jsonObject);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        com.bytedance.common.utility.h.e(TAG, "uid===" + com.ss.android.common.c.b_2.j());
        // A missing lecture_id becomes -1 and is sent as is in the path and the logs.
        lectureId = hostActivity.getIntent().getLongExtra("lecture_id", -1L);
        homeworkFrom = hostActivity.getIntent().getStringExtra("homework_from");
        homeworkIndex = hostActivity.getIntent().getIntExtra("homework_index", 0);
        // A missing source counts as home, which the log below records as cover.
        if (TextUtils.isEmpty(homeworkFrom)) {
            homeworkFrom = "home";
        }
        SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
        materialId = sessionInfo.getCourseId();
        gradeId = sessionInfo.getLevelId();
        unitId = sessionInfo.getUnitId();
        StringBuilder builder = new StringBuilder();
        builder.append("/falcon/ey_inapp/homework-list.html?");
        builder.append("lessonId=");
        builder.append(lectureId);
        builder.append("&material_id=");
        builder.append(materialId);
        builder.append("&grade_id=");
        builder.append(gradeId);
        builder.append("&unit_id=");
        builder.append(unitId);
        loadStartTime = SystemClock.uptimeMillis();
        // Coming from report adds status and index. For example, lessonId 12 with index 2 ends the
        // path with lessonId=12&material_id=…&grade_id=…&unit_id=…&status=done&index=2.
        if (TextUtils.equals("report", homeworkFrom)) {
            builder.append("&status=done");
            builder.append("&index=");
            builder.append(homeworkIndex);
            homeworkView.loadUrl(builder.toString());
        } else {
            homeworkView.loadUrl(builder.toString());
        }

        Map<String, Object> logParams = new HashMap<>();
        logParams.put("phase", "after");
        logParams.put("lesson_id", lectureId);
        // Maps the source to enter_from: report stays report, outline becomes path, and anything
        // else becomes cover.
        if (TextUtils.equals("report", homeworkFrom)) {
            logParams.put("enter_from", "report");
        } else if (TextUtils.equals("outline", homeworkFrom)) {
            logParams.put("enter_from", "path");
        } else {
            logParams.put("enter_from", "cover");
        }
        logParams.put("class_id", ClassMonitor.getClassId());
        EventLogger.logEvent("enter_main_video", logParams, true);
    }


    @Override
    public void onClick(View view) {
        // Only the exit button is handled; it finishes the host activity.
        if (view == exitButton) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view first. A finish event is logged with chapter_finished no only if
        // the page never reported completion since the last replay click.
        homeworkView.destroy();
        if (!isFinished) {
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("duration", (SystemClock.uptimeMillis() - enterTime) / 1000);
            logParams.put("chapter_finished", "no");
            logParams.put("phase", "after");
            logParams.put("lesson_id", lectureId);
            logParams.put("class_id", ClassMonitor.getClassId());
            EventLogger.logEvent("finish_main_video", logParams, true);
        }
    }
}
