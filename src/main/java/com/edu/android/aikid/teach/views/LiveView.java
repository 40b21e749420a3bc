/*
 * Renders a camera preview with face effects into a GLSurfaceView, publishes it as a live stream
 * and shows a gem counter. Each preview frame arrives in onFrame and is pushed to the
 * LiveStreamController. The first frame marks the stream ready, and publishing starts then or, if
 * the URL arrives later, in setStreamUrl, with audio muted either way. Stream events and face data
 * go to a LiveListener, microphone volume goes to a separate volume listener, and stream stats are
 * enriched and reported with the room id and URL. pauseStream, resumeStream and destroy drive the
 * controller and the preview together.
 */
package com.edu.android.aikid.teach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.livestream.Livestream;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.effect.EffectHelper;
import com.edu.android.aikid.teach.effect.EffectResourceManager;
import com.edu.android.aikid.teach.entity.LiveStreamLogBean;
import com.edu.android.aikid.teach.provider.LectureProvider2;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.keylog.KeyLogUtil;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.d.a.preview.CameraPreview;
import com.ss.d.a.preview.FrameListener;
import com.ss.d.a.preview.PreviewConfig;
import com.ss.d.a.preview.filter.FilterEffect;
import com.ss.d.a.stream.LiveStreamConfig;
import com.ss.d.a.stream.LiveStreamController;
import com.ss.d.a.stream.LiveStreamListener;
import com.ss.d.a.stream.StreamLog;
import com.ss.live.sdk.stream.push.stats.StatsFilter;
import com.ss.render.EffectRender;

import javax.microedition.khronos.egl.EGLContext;

import org.json.JSONObject;

public class LiveView extends RelativeLayout implements FrameListener, LiveStreamListener {

    private GLSurfaceView renderView;
    private TextView gemCountView;
    private ImageView jewelIcon;
    private LiveStreamController streamer;
    private CameraPreview effectRender;
    private FilterEffect effectConfig;
    private StatsFilter streamLogger;
    private String ttUrl;
    private String roomId;

    public LiveView(Context context) {
        super(context);
        initView(context);
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveView(Context context,
            AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    static {
        // Runs once per class load, before any constructor, and passes the app context and four
        // names to a helper.
        com.bytedance.common.utility.g.a_2.a(AppContext.getInstance(), "livestream");
        com.bytedance.common.utility.g.a_2.a(AppContext.getInstance(), "yuv");
        com.bytedance.common.utility.g.a_2.a(AppContext.getInstance(), "effect");
        com.bytedance.common.utility.g.a_2.a(AppContext.getInstance(), "ies_render");
    }

    private int gemCount = 0;

    private void initView(Context context) {
        View view = inflate(context, R.layout.teach_have_class_live_view, this);
        renderView = view.findViewById(R.id.live_render_view);
        gemCountView = view.findViewById(R.id.gem_count_tv);
        jewelIcon = view.findViewById(R.id.jewel_icon_id);

        // Adds user and device fields to each stats object and reports it with the room id and URL
        // from setStreamUrl, which stay null until that call. Any exception is printed and
        // dropped.
        streamLogger = new StatsFilter() {
            @Override
            public void a(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        jsonObject.put("user_id", com.ss.android.common.c.b_2.j());
                        jsonObject.put("device_id", com.ss.android.common.c.b_2.l());
                        jsonObject.put("device_name", Build.MODEL);
                        jsonObject.put("device_platform", "android");
                    }
                    LiveStreamLogBean liveStreamLogBean = new LiveStreamLogBean();
                    liveStreamLogBean.setData(jsonObject.toString());
                    liveStreamLogBean.setRoom_id(roomId);
                    liveStreamLogBean.setTt_url(ttUrl);
                    liveStreamLogBean.setUid(com.ss.android.common.c.b_2.j());
                    LectureProvider2.getInstance().reportStreamState(liveStreamLogBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Streams at 480 by 360 and 18 frames per second, reports volume at an interval of 100 to
        // volumeCallback, and sends stats through streamLogger. volumeCallback is already assigned
        // here because field initializers run before the constructor body calls initView.
        LiveStreamConfig config = new LiveStreamConfig.LiveStreamConfigBuilder(AppContext.getInstance())
                .setPublishUrl("rtmp://203.0.113.10:8669/test_push/stream_demo")
                .setHeight(360)
                .setWidth(480)
                .setDuration(1)
                .setFrameRate(18)
                .setVolumeInterval(100L)
                .setVolumeListener(volumeCallback)
                .setFilter(streamLogger)
                .build();
        streamer = new LiveStreamController(config);
        streamer.setListener(this);

        // Sets the preview to 360 by 480, the stream's dimensions swapped, and loads effect models
        // from EffectHelper's model directory.
        PreviewConfig config2 = new PreviewConfig.PreviewConfigBuilder(context)
                .setFacing(1)
                .setEffectPath(EffectHelper.getInstance().getModelDir())
                .setSize(360, 480)
                .setOrientation(2)
                .setCameraId(1)
                .build();
        effectRender = new CameraPreview(renderView, config2);
        effectRender.addListener(this);
        effectRender.getCamera().a(new EffectRender.OnRefreshFaceDataListener() {
            @Override
            public void onRefreshFaceData(int index) {
                // on the first face data, schedule refreshRunnable once
                if (!faceDataReceived) {
                    faceDataReceived = true;
                    // The flag is never cleared, so at most one refreshRunnable is posted per
                    // view; destroy removes it if it is still pending.
                    postDelayed(refreshRunnable, 3000L);
                }

                // Every face-data callback is forwarded, not only the first.
                if (listener != null) {
                    listener.onFaceData(index);
                }
            }
        });

        effectConfig = new FilterEffect();
        // If binding throws IllegalArgumentException, effectUnavailable is set. After that,
        // applyEffect returns an empty string and releaseEffect returns at once, while preview and
        // streaming still go ahead.
        try {
            effectRender.bindEffect(effectConfig);
            effectRender.getCamera().a(true);
            effectUnavailable = false;
        } catch (IllegalArgumentException e) {
            effectUnavailable = true;
            KeyLogUtil.logWithTag("LiveView", "effect resource no exit");
        }
    }

    /**
     * Relays microphone volume to the listener that setAudioVolumeListener last set, so that
     * listener can change while streaming.
     */
    private Livestream.IAudioVolumeListener volumeCallback = new Livestream.IAudioVolumeListener() {
        @Override
        public void onVolumeCallback(double volume) {
            if (volumeListener != null) {
                volumeListener.onVolumeCallback(volume);
            }
        }
    };
    private boolean effectUnavailable = false;

    @Override
    public void onPublished() {
        com.bytedance.common.utility.h.b("LiveView", "onStreamStart");
        if (listener != null) {
            listener.onStreamStart();
        }
    }

    @Override
    public void onRetrying() {
        com.bytedance.common.utility.h.b("LiveView", "onReconnect");
    }

    @Override
    public void onRetrySucceeded() {
        com.bytedance.common.utility.h.b("LiveView", "onReconnected");
        if (listener != null) {
            listener.onReconnected();
        }
    }

    public void hideJewel() {
        jewelIcon.setVisibility(GONE);
    }

    @Override
    public void onFailed(int result) {
        com.bytedance.common.utility.h.b("LiveView", "onStreamEnd " + result);
        // A result of 0 is logged but not forwarded to the listener.
        if (listener != null && result != 0) {
            listener.onStreamEnd(result);
        }
    }

    EGLContext eglContext;

    @Override
    public void onFrame(EGLContext eglContext, int textureId, int width, int height, int orientation,
            long timestamp) {
        // Every frame is pushed, even before a publish URL is known.
        streamer.pushFrame(eglContext, textureId);
        if (this.eglContext != null && (!this.eglContext.equals(eglContext)
                || this.eglContext != eglContext)) {
            StreamLog.warn("EGLContext changed");
        }
        this.eglContext = eglContext;

        // The first frame sets streaming. A URL stored by an earlier setStreamUrl is published
        // now; otherwise setStreamUrl publishes its URL when it arrives.
        if (!streaming) {
            streaming = true;
            if (!TextUtils.isEmpty(pendingUrl)) {
                streamer.startPublish(pendingUrl);
                streamer.getLivestream().setAudioMute(true);
            }
        }
    }

    /**
     * Set by the first frame and never cleared, so after pauseStream and resumeStream a new URL is
     * still published at once.
     */
    private volatile boolean streaming = false;

    public void setAudioVolumeListener(Livestream.IAudioVolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setStreamUrl(String url, String roomId) {
        this.ttUrl = url;
        this.roomId = roomId;
        // After the first frame, a new URL is published at once. Before it, only the latest URL is
        // kept, so two calls before any frame leave just the second one pending.
        if (streaming) {
            streamer.startPublish(url);
            streamer.getLivestream().setAudioMute(true);
        } else {
            pendingUrl = url;
        }
    }

    /**
     * Pauses the controller first, then stops the preview. If either call throws, the exception is
     * printed and the remaining step is skipped.
     */
    public void pauseStream() {
        try {
            if (streamer != null) {
                streamer.pause();
            }
            if (effectRender != null) {
                effectRender.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeStream() {
        try {
            if (streamer != null) {
                streamer.resume();
            }
            if (effectRender != null) {
                effectRender.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMute(boolean mute) {
        streamer.getLivestream().setAudioMute(mute);
    }

    /**
     * Wraps the JSON in a fragment with a leading comma, so {"a":1} becomes ,"info":{"a":1}, and
     * passes it to the stream.
     */
    public void setSeiInfo(JSONObject o_sei) {
        String info = o_sei.toString();
        String res = ",\"info\":" + info;
        streamer.getLivestream().SetSeiInfo(res);
    }

    /**
     * Cancels the pending refreshRunnable, stops the controller only when the stream state equals
     * 4, always releases it, then finishes the preview. An exception anywhere ends the sequence
     * and is logged.
     */
    public void destroy() {
        try {
            removeCallbacks(refreshRunnable);
            if (streamer.getLivestream().getState() == 4) {
                streamer.stop();
            }
            streamer.release();
            if (effectRender != null) {
                effectRender.finishPreview();
            }
        } catch (Exception e) {
            com.bytedance.common.utility.h.e("LiveView", "destroy Exception " + e.toString());
        }
    }

    private String pendingUrl;
    private Livestream.IAudioVolumeListener volumeListener;

    /**
     * Adds to a running total, so 3 then 2 shows 5.
     */
    public void addGems(int count) {
        gemCount += count;
        gemCountView.setText("" + gemCount);
    }

    private boolean faceDataReceived = false;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            effectRender.getCamera().a(false);
        }
    };

    private int gemWidth = 0;
    private int gemHeight = 0;

    /**
     * Must run after layout; measured sizes of 0 make enlargeGem and restoreGem do nothing.
     */
    public void measureGem() {
        gemWidth = gemCountView.getMeasuredWidth();
        gemHeight = gemCountView.getMeasuredHeight();
    }

    /**
     * Grows the saved size by 1.2 and truncates, so 50x40 becomes 60x48; the cast needs a
     * FrameLayout parent.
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

    public void setTextSize(float textSize) {
        gemCountView.setTextSize(textSize);
    }

    public interface LiveListener {

        void onStreamStart();

        void onStreamEnd(int result);

        void onReconnected();

        void onFaceData(int index);
    }

    private LiveListener listener;

    public void setListener(LiveListener listener) {
        this.listener = listener;
    }

    /**
     * Applies an effect chosen by EffectResourceManager.pickRandomEffect and returns its id. The
     * result is an empty string when effects are unavailable or when applying fails.
     */
    public String applyEffect(String effectUUId) {
        if (effectUnavailable) {
            return "";
        }

        try {
            Effect effect = EffectResourceManager.pickRandomEffect();
            effectRender.getCamera().a(true);
            effectConfig.applyFilter(effect.getUnzipPath(), false);
            return effect.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears the filter before calling getCamera().a(false), and does nothing when binding failed
     * in initView.
     */
    public void releaseEffect() {
        if (effectUnavailable) {
            return;
        }
        if (effectConfig != null) {
            effectConfig.clearFilter();
            effectRender.getCamera().a(false);
        }
    }
}
