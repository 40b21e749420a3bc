/*
 * Shows text on a board with an optional volume wave under it: the layout is inflated once,
 * setReplay toggles the wave, setContent writes the text and, while the wave shows, makes room for
 * it, and setVolume passes samples to the wave.
 */
package com.edu.android.aikid.teach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;

public class BlackBoardView extends RelativeLayout {

    private TextView contentView;
    private VolumeWaveView volumeWaveView;

    public BlackBoardView(Context context) {
        super(context);
        initView(context);
    }

    public BlackBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlackBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlackBoardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.teach_black_view, this);
        contentView = view.findViewById(R.id.content_tv);
        volumeWaveView = view.findViewById(R.id.volume_wave_view);
        // Starts in replay mode, so the wave stays hidden until setReplay(false) is called.
        setReplay(true);
    }

    public void setReplay(boolean replay) {
        if (replay) {
            volumeWaveView.setVisibility(View.GONE);
        } else {
            volumeWaveView.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        String contentArr[] = content.split("\\n");
        // Padding changes only while the wave is visible; in replay mode the previous padding
        // stays. Three or more parts after splitting on real line breaks clear the padding, and
        // fewer parts pad the bottom by the wave's measured height. For example, "a\nb" gives two
        // parts and that padding, which is 0 before the wave is measured.
        if (volumeWaveView.getVisibility() == View.VISIBLE) {
            if (contentArr.length >= 3) {
                contentView.setPadding(0, 0, 0, 0);
            } else {
                contentView.setPadding(0, 0, 0, volumeWaveView.getMeasuredHeight());
            }
        }
        contentView.setText(content.replace("\\n", "\n"));
    }

    public void setVolume(float volume) {
        volumeWaveView.addVolume(volume);
    }
}
