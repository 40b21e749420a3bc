/*
 * Draws a microphone indicator from three overlaid children: a ParticleView ring, a mic icon at
 * the bottom right and a small rotated SegmentProgressView. startRecording and stopRecording
 * switch both animations on and off. While recording, updateVolume maps a volume reading to one of
 * four levels that drive the ring and the segment animation.
 */
package com.edu.android.aikid.teach.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;

public class MicVolumeView extends FrameLayout {
    private ParticleView ringView;
    private ImageView micIcon;
    private SegmentProgressView waveView;

    /**
     * Counts samples since the last start or stop; both reset it, so the first sample after
     * startRecording is applied.
     */
    private long frameCounter = 0;
    /**
     * volatile, so a change made on one thread is seen by updateVolume running on another.
     */
    private volatile boolean recording = false;

    public MicVolumeView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Turned off so children such as the rotated segment view can draw beyond their own bounds
        // and this view's padding.
        setClipChildren(false);
        setClipToPadding(false);

        ringView = new ParticleView(context);
        LayoutParams ringLp = new LayoutParams((int)DisplayUtils.dpToPx(context, 104), (int)DisplayUtils.dpToPx(context, 104));
        addView(ringView, ringLp);

        micIcon = new ImageView(context);
        LayoutParams micLp = new LayoutParams((int)DisplayUtils.dpToPx(context, 77), (int)DisplayUtils.dpToPx(context, 81));
        micLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        micIcon.setImageResource(R.drawable.teach_mic);
        addView(micIcon, micLp);

        waveView = new SegmentProgressView(context);
        waveView.setRotation(-30f);
        LayoutParams waveLp = new LayoutParams((int)DisplayUtils.dpToPx(context, 3), (int)DisplayUtils.dpToPx(context, 20));
        waveLp.topMargin = (int)DisplayUtils.dpToPx(context, 69);
        waveLp.leftMargin = (int)DisplayUtils.dpToPx(context, 74);
        addView(waveView, waveLp);
    }

    public void startRecording() {
        recording = true;
        frameCounter = 0;
        ringView.start();

        waveView.setAnimation(10);
    }

    public void stopRecording() {
        recording = false;
        frameCounter = 0;
        ringView.stop();
        waveView.stopAnimation();
    }

    public void updateVolume(float volume) {
        if (recording) {
            // only every third sample updates the animation
            if (frameCounter % 3 == 0) {
                // Below 50 gives level 0 and animation 30, from 50 up to 60 gives level 1 and 60,
                // from 60 up to 70 gives level 2 and 80, and 70 or more gives level 3 and 100. For
                // example, volume 65 gives level 2 and 80.
                if (volume < 50) {
                    ringView.updateLevel(volume, 0);
                    waveView.setAnimation(30);
                } else if (volume < 60) {
                    ringView.updateLevel(volume, 1);
                    waveView.setAnimation(60);
                } else if (volume < 70) {
                    ringView.updateLevel(volume, 2);
                    waveView.setAnimation(80);
                } else {
                    ringView.updateLevel(volume, 3);
                    waveView.setAnimation(100);
                }
            }
            frameCounter++;
        }
    }
}
