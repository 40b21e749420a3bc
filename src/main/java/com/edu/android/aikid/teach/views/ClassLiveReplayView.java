/*
 * Plays a recorded class video through a TextureVideoView and overlays a gem counter with a jewel
 * icon. Playback calls go straight to the video view, and a seek can be given as a fraction of the
 * duration. The counter can be grown by 20 percent and restored after measureGem has captured its
 * size.
 */
package com.edu.android.aikid.teach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.android.aikid.teach.R;
import com.edu.android.common.widget.TextureVideoView;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.VideoEngineListener;

public class ClassLiveReplayView extends RelativeLayout {

    private TextureVideoView videoView;
    private TextView gemCountView;
    private ImageView jewelIcon;
    /**
     * Holds the last gem count shown, not a playback position; getCurrentPosition reads the video
     * instead.
     */
    private long position = 0L;

    public ClassLiveReplayView(Context context) {
        super(context);
        initView(context);
    }

    public ClassLiveReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassLiveReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClassLiveReplayView(Context context,
            AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.teach_class_live_replay_view, this);
        videoView = view.findViewById(R.id.live_replay_view);
        gemCountView = view.findViewById(R.id.gem_count_tv);
        jewelIcon = view.findViewById(R.id.jewel_icon_id);
    }

    public void setVideoListener(VideoEngineListener videoEngineListener) {
        videoView.setVideoEngineListener(videoEngineListener);
    }

    public void hideJewel() {
        jewelIcon.setVisibility(GONE);
    }

    public void setVid(String vid) {
        videoView.setVid(vid);
    }

    public void play() {
        videoView.play();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stop();
    }

    public void release() {
        videoView.release();
    }

    private int gemWidth = 0;
    private int gemHeight = 0;

    /**
     * Must run after layout; before that the measured sizes are 0, and enlargeGem and restoreGem
     * then do nothing.
     */
    public void measureGem() {
        gemWidth = gemCountView.getMeasuredWidth();
        gemHeight = gemCountView.getMeasuredHeight();
    }

    /**
     * Scales the saved size by 1.2 and truncates, so 50x40 becomes 60x48. The cast assumes the
     * counter's parent is a FrameLayout, and the layout params object is changed in place.
     */
    public void enlargeGem() {
        if (gemHeight > 0 && gemWidth > 0) {
            FrameLayout.LayoutParams layoutParams
                    = (FrameLayout.LayoutParams) gemCountView.getLayoutParams();
            layoutParams.width = (int) (gemWidth * 1.2);
            layoutParams.height = (int) (gemHeight * 1.2);
        }
    }

    public void restoreGem() {
        if (gemHeight > 0 && gemWidth > 0) {
            FrameLayout.LayoutParams layoutParams
                    = (FrameLayout.LayoutParams) gemCountView.getLayoutParams();
            layoutParams.width = gemWidth;
            layoutParams.height = gemHeight;
        }
    }

    /**
     * Replaces the count rather than adding to it; concatenating with the empty string turns the
     * long into text.
     */
    public void setGemCount(long gem) {
        position = gem;
        gemCountView.setText("" + position);
    }

    public long getCurrentPosition() {
        return videoView.getCurrentTime();
    }

    public interface SeekCallback {

        public void onSeek(long position);
    }

    /**
     * Converts a fraction of the duration to a position, so 0.25 of 60000 gives 15000. Once the
     * seek completes, the callback receives this computed value whatever the completion flag says,
     * and a null callback is allowed.
     */
    public void seekToProgress(float progress, final SeekCallback seekCallback) {
        final long seekPosition = (long) (videoView.getDuration() * progress);
        videoView.seekTo(seekPosition, new SeekCompletionListener() {

            @Override
            public void onCompletion(boolean b) {
                if (seekCallback != null) {
                    seekCallback.onSeek(seekPosition);
                }
            }
        });
    }

    public void setTextSize(float textSize) {
        gemCountView.setTextSize(textSize);
    }

    /**
     * Seeks without reporting completion to anyone.
     */
    public void seekTo(long seekPosition) {
        videoView.seekTo(seekPosition, new SeekCompletionListener() {

            @Override
            public void onCompletion(boolean b) {

            }
        });
    }
}
