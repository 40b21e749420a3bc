/*
 * Plays video on a TextureView through a TTVideoEngine, either from a local path (setVideoPath) or
 * from a video id (setVid) that may be served from a PreloadManager item. Those two setters create
 * the engine and hand it a Surface wrapping this view's texture whenever one exists, and play does
 * the same again. The texture listener supplies a Surface when the texture becomes available later
 * and releases it on destruction. The playback controls forward to the engine and do nothing while
 * it is null, such as before a source is set or after release.
 */
package com.edu.android.common.widget;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.bytedance.common.utility.h;
import com.edu.android.common.network.TtvVideoNetClient;
import com.edu.android.common.preload.PreloadManager;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.net.TTVNetClient;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

public class TextureVideoView extends BaseTextureView implements LifecycleObserver {

  private Surface surface;

  private TTVideoEngine engine;
  private VideoEngineListener engineListener;

  private Context context;
  private VideoDataSource dataSource;
  private TTVNetClient networkClient;

  private long preloadId;

  public TextureVideoView(Context context) {
    super(context);
    initView(context);
  }

  public TextureVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }


  private void initView(Context context) {
    this.context = context;
    TTVideoEngineLog.turnOn(1, 0);

    setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        // Only the Surface wrapper is released and cleared here, so afterwards hasSurface depends
        // on getSurfaceTexture alone.
        if (surface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          surface.release();
          surface = null;
        }

        return false;
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {

      }

      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface_, int width, int height) {
        try {
          h.a("TextureVideoView", "onSurfaceTextureAvailable," + width + "," + height);
          // Without an engine no Surface is made here; setVideoPath, setVid and play create one
          // from the texture later. A previous Surface is released before it is replaced.
          if (engine != null) {
            if (surface != null) {
              surface.release();
            }

            surface = new Surface(surface_);
            engine.setSurface(surface);
          }
        } catch (Exception e) {
          e.printStackTrace();
          h.e("TextureVideoView", e.toString());
        }
      }
    });
  }


  /**
   * The listener is handed to the engine only when an engine is created, so it must be set before
   * setVideoPath or setVid to take effect.
   */
  public void setVideoEngineListener(VideoEngineListener listener) {
    engineListener = listener;
  }

  public void setVideoPath(String path) {
    if (engine == null) {
      // An existing engine is kept, and only its local URL changes.
      engine = new TTVideoEngine(context.getApplicationContext(), 0);
      engine.setListener(engineListener);
    }
    engine.setLocalURL(path);
    if (hasSurface()) {
      engine.setSurface(new Surface(getSurfaceTexture()));
    }
  }

  public void setVid(String vid) {
    if (TextUtils.isEmpty(vid)) {
      h.b("setVid is null");
      return;
    }

    // Every setVid call releases the current engine and builds a fresh one, so the network client
    // is the only object reused between calls.
    if (engine != null) {
      engine.release();
      engine = null;
    }

    if (engine == null) {
      engine = new TTVideoEngine(context.getApplicationContext(), 0);

      // 设置分辨率
      engine.configResolution(Resolution.SuperHigh);

      // 设置播放器监听
      engine.setListener(engineListener);

      // 设置网络客户端
      if (networkClient == null) {
        networkClient = new TtvVideoNetClient();
      }
      engine.setNetworkClient(networkClient);

      dataSource = new VideoDataSource();
      engine.setDataSource(dataSource);

      engine.setIntOption(4, 2);
    }

    dataSource.setVideoId(vid);
    // The previous preload handle is released before a handle is taken for the new vid at
    // SuperHigh, the resolution the engine is configured with. A found item is retained; otherwise
    // the engine loads by video id.
    PreloadManager.getInstance().release(preloadId);
    preloadId = PreloadManager.getInstance().getTaskHandle(vid, Resolution.SuperHigh.getIndex());
    TTAVPreloaderItem item = PreloadManager.getInstance().getItem(preloadId);
    if (item != null) {
      h.b("TextureVideoView", "播放预加载数据。。。" + item.mFilePath + "->" + item.mVideoID);
      engine.setPreloaderItem(item);
      PreloadManager.getInstance().retain(preloadId);
    } else {
      h.b("TextureVideoView", "无预加载数据");
      // 设置视频源(vid是必要的)
      engine.setVideoID(vid);
    }

    if (hasSurface()) {
      engine.setSurface(new Surface(getSurfaceTexture()));
    }
  }

  public void play() {
    if (engine != null) {
      if (hasSurface()) {
        engine.setSurface(new Surface(getSurfaceTexture()));
      }
      engine.play();
    }
  }

  public void pause() {
    if (engine != null) {
      // Only a playing engine is paused, while resume restarts playback unless the engine reports
      // stopped.
      if (engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
        engine.pause();
      }
    }
  }

  public void resume() {
    if (engine != null) {
      if (engine.getPlaybackState() != TTVideoEngine.PLAYBACK_STATE_STOPPED) {
        play();
      }
    }
  }

  public void stop() {
    if (engine != null) {
      engine.stop();
    }
  }

  public void release() {
    if (engine != null) {
      engine.release();
      // Clearing engine turns the other controls into no-ops until setVid or setVideoPath creates
      // a new one.
      engine = null;
    }
  }

  public boolean hasSurface() {
    return surface != null || getSurfaceTexture() != null;
  }

  public int getDuration() {
    if (engine != null) {
      return engine.getDuration();
    }
    return 0;
  }

  public void seekTo(long progress, SeekCompletionListener seekCompletionListener) {
    if (engine != null) {
      // Seeking a stopped engine starts playback first, and progress is narrowed to int for the
      // engine call.
      if (engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_STOPPED) {
        engine.play();
      }
      engine.seekTo((int) progress, seekCompletionListener);
    }
  }

  public void setLooping(boolean looping) {
    if (engine != null) {
      engine.setLooping(looping);
    }
  }

  public void setIsMute(boolean isMute) {
    if (engine != null) {
      engine.setIsMute(isMute);
    }
  }

  public void seekToEnd() {
    try {
      // Seeks one unit before the end; for example, a duration of 60000 gives 59999. With no
      // engine the duration is 0 and seekTo does nothing.
      seekTo(getDuration() - 1, null);
    } catch (Exception e) {
      h.c("TextureVideoView", "gotoEnd ", e);
    }
  }

  public long getCurrentTime() {
    try {
      if (engine != null) {
        // Returns 0 when there is no engine or when the engine throws.
        return engine.getCurrentPlaybackTime();
      }
    } catch (Exception e) {
      e.printStackTrace();
      h.e("TextureVideoView", "getCurrentTime..." + e.toString());
    }
    return 0;
  }

}
