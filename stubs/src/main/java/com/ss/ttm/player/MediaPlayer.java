package com.ss.ttm.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the vendor's native player interface (the calls TTVideoEngine and the prepare
 * practice make), with its listeners. Its one implementation here is
 * com.ss.ttvideoengine.MediaPlayerWrapper, over the system player.
 * Info codes: 3 first frame rendered, 701/702 buffering start/end, 801 seek done.
 */
public interface MediaPlayer {
    interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer player, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayer player, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer player);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayer player, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer player, int width, int height);
    }

    /** 0 the system player, 1 own, 2 IP, 3 own lite, 4 IP lite. */
    int getPlayerType();

    boolean isOSPlayer();

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(FileDescriptor fd, long offset, long length) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setScreenOnWhilePlaying(boolean screenOn);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setLooping(boolean looping);

    void setVolume(float left, float right);

    void setIsMute(boolean mute);

    boolean isMute();

    void setPlaybackParams(PlaybackParams params);

    void setIntOption(int key, int value);

    int getIntOption(int key, int defaultValue);

    long getLongOption(int key, long defaultValue);

    void setStringOption(int key, String value);

    String getStringOption(int key);

    void setCacheFile(String path, int mode);

    void switchStream(int bitrate, int type);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
