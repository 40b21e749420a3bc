/*
 * Four-stage lesson bar for teach, prepare, practice and report. It inflates its layout, wires
 * each stage's tap to a LearnStageListener, and shows per-stage status from a LectureStatus. The
 * report stage is greyed out and disabled until the teach stage is done. setLearnStageListener has
 * to be called before the user taps a stage, because the click handlers call the listener
 * directly.
 */
package com.edu.android.aikid.teach.report.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.LectureStatus;

public class LearnStageLayout extends RelativeLayout{

    /**
     * Receives one callback per stage; onReportClick fires only while the report stage is enabled.
     */
    public interface LearnStageListener{
        void onTeachClick();
        void onPrepareClick();
        void onPracticeClick();
        void onReportClick();
    }

    private ImageView teachStatusView;
    private ImageView prepareStatusView;
    private ImageView practiceStatusView;
    private ImageView reportIconView;
    private TextView reportTextView;
    private View reportLayout;

    private LearnStageListener listener;

    public LearnStageLayout(Context context) {
        this(context, null);
    }

    public LearnStageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate with this as root attaches the layout's children to this view, so the
        // findViewById calls below search them.
        inflate(context, R.layout.teach_outline_state_layout, this);
        setBackgroundColor(Color.parseColor("#F0E9E1"));

        teachStatusView = findViewById(R.id.teach_details_teach_status);
        prepareStatusView = findViewById(R.id.teach_details_prepare_status);
        practiceStatusView = findViewById(R.id.teach_details_practice_status);
        reportIconView = findViewById(R.id.teach_details_report_icon);
        reportTextView = findViewById(R.id.teach_details_report_text);

        findViewById(R.id.teach_details_teach_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTeachClick();
            }
        });
        findViewById(R.id.teach_details_prepare_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrepareClick();
            }
        });
        findViewById(R.id.teach_details_practice_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPracticeClick();
            }
        });
        reportLayout = findViewById(R.id.teach_details_report_layout);
        reportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReportClick();
            }
        });
    }

    public void setLearnStageListener(LearnStageListener listener){
        this.listener = listener;
    }

    /**
     * Each of the first three icons shows finished or unfinished from its own flag. The report
     * stage follows isTeachDone only, so finished prepare and practice stages do not unlock it on
     * their own.
     */
    public void setLectureStatus(LectureStatus status) {
        // Without a status, only the report stage changes: it is disabled, and the three status
        // icons keep whatever they last showed.
        if (status == null){
            setReportEnable(false);
            return;
        }

        teachStatusView.setImageResource(status.isTeachDone() ? R.drawable.teach_details_icon_finish : R.drawable.teach_details_icon_unfinished);
        prepareStatusView.setImageResource(status.isPrepareDone() ? R.drawable.teach_details_icon_finish : R.drawable.teach_details_icon_unfinished);
        practiceStatusView.setImageResource(status.isPracticeDone() ? R.drawable.teach_details_icon_finish : R.drawable.teach_details_icon_unfinished);
        setReportEnable(status.isTeachDone());
    }

    /**
     * Enabled shows a full-opacity icon with dark text. Disabled drops the icon to half opacity,
     * lightens the text and turns off the layout, so its tap no longer reaches the listener.
     */
    private void setReportEnable(boolean enable){
        if (enable){
            reportIconView.setAlpha(1f);
            reportTextView.setTextColor(Color.parseColor("#353535"));
            reportLayout.setEnabled(true);
        }else{
            reportIconView.setAlpha(0.5f);
            reportTextView.setTextColor(Color.parseColor("#C4B7B7"));
            reportLayout.setEnabled(false);
        }
    }
}
