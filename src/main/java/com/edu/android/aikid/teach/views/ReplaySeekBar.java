/*
 * Playback bar made of a current-time label, a total-time label and a WaveformView. It inflates
 * its layout into itself and forwards the drag listener, face points and progress fractions to the
 * waveform. setDuration has to come before the position or progress setters, because both divide
 * by the stored duration. formatTime renders seconds as mm:ss below an hour and as hh:mm:ss from
 * an hour up.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.views.seekbar.SeekBarDragListener;
import com.edu.android.aikid.teach.views.seekbar.WaveformView;

import java.util.ArrayList;

public class ReplaySeekBar extends RelativeLayout {

    private TextView curPositionTv, durationTv;
    private WaveformView waveformView;
    private long duration;

    public ReplaySeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public ReplaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReplaySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.teach_replay_seek_bar, this);
        curPositionTv = view.findViewById(R.id.cur_position_tv);
        durationTv = view.findViewById(R.id.duration_tv);
        waveformView = view.findViewById(R.id.waveform_view);
    }

    public void setSeekBarDelegate(SeekBarDragListener seekBarDelegate) {
        waveformView.setSeekBarDelegate(seekBarDelegate);
    }

    public void setFacePoints(ArrayList<PlaybackData.FacePoint> facePoints) {
        waveformView.setFacePoints(facePoints);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        durationTv.setText(formatTime(duration));
    }

    public void setCurrentPosition(int position) {
        curPositionTv.setText(formatTime(position));
        // The progress fraction is position over duration, both in the same unit: position 30 with
        // duration 120 gives 0.25.
        waveformView.setProgress((float) position / duration);
    }

    public void setProgress(long progress) {
        // Progress is divided by duration and then by 1000, so it is read on a scale 1000 times
        // finer than duration: progress 30000 with duration 60 gives 0.5.
        waveformView.setProgress((float) progress / duration / 1000);
    }

    /**
     * Zero and negative input yield "00:00". For example, 75 gives "01:15"; 3725 gives minute 62,
     * so hour 1, minute 2 and second 3725 - 3600 - 120 = 5, which prints "01:02:05".
     */
    public static String formatTime(int time) {
        String timeStr;
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            int minute = time / 60;
            if (minute < 60) {
                int second = time % 60;
                timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                int hour = minute / 60;
                // Input of 360000 seconds or more (100 hours and up) returns a fixed capped
                // string.
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                int second = time - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
        }
        return timeStr;
    }

    public static String padTwoDigits(int num) {
        // Pads only 0 to 9; negative numbers and numbers of two or more digits are returned as
        // they are, e.g. 7 gives "07" and 42 gives "42".
        return (num >= 0 && num < 10) ? ("0" + Integer.toString(num)) : ("" + num);
    }
}
