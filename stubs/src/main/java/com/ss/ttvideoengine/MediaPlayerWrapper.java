package com.ss.ttvideoengine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.ttm.player.MediaPlayer;
import com.ss.ttm.player.PlaybackParams;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's player factory: every player it makes is the system player
 * (android.media.MediaPlayer; player type 0), with the native player's calls handed on to it.
 * The native-only options are kept and read back; cache files and stream switches do not apply.
 */
public class MediaPlayerWrapper implements MediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Map<Integer, Integer> intOptions = new HashMap<Integer, Integer>();
    private final Map<Integer, String> stringOptions = new HashMap<Integer, String>();
    private boolean mute;

    public static MediaPlayer create(Context context, int degradeMode) {
        return new MediaPlayerWrapper();
    }

    /** There is no player plugin to load. */
    public static void tryLoadPlayerPlugin() {
    }

    public boolean hasException() {
        return false;
    }

    public String getExceptionStr() {
        return null;
    }

    @Override
    public int getPlayerType() {
        return 0;
    }

    @Override
    public boolean isOSPlayer() {
        return true;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        this.player.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        this.player.setDataSource(fd, offset, length);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        this.player.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        this.player.prepareAsync();
    }

    @Override
    public void start() {
        this.player.start();
    }

    @Override
    public void pause() {
        this.player.pause();
    }

    @Override
    public void stop() {
        this.player.stop();
    }

    @Override
    public void reset() {
        this.player.reset();
    }

    @Override
    public void release() {
        this.player.release();
    }

    @Override
    public void seekTo(int msec) {
        this.player.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return this.player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    @Override
    public void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    @Override
    public void setVolume(float left, float right) {
        this.player.setVolume(left, right);
    }

    @Override
    public void setIsMute(boolean mute) {
        this.mute = mute;
        this.player.setVolume(mute ? 0F : 1F, mute ? 0F : 1F);
    }

    @Override
    public boolean isMute() {
        return this.mute;
    }

    @Override
    public void setPlaybackParams(PlaybackParams params) {
    }

    @Override
    public void setIntOption(int key, int value) {
        this.intOptions.put(key, value);
    }

    @Override
    public int getIntOption(int key, int defaultValue) {
        Integer value = this.intOptions.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public long getLongOption(int key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public void setStringOption(int key, String value) {
        this.stringOptions.put(key, value);
    }

    @Override
    public String getStringOption(int key) {
        return this.stringOptions.get(key);
    }

    @Override
    public void setCacheFile(String path, int mode) {
    }

    @Override
    public void switchStream(int bitrate, int type) {
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        this.player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        this.player.setOnBufferingUpdateListener(listener == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        this.player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        this.player.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayerWrapper.this, what, extra);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        this.player.setOnSeekCompleteListener(listener == null ? null : new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                listener.onSeekComplete(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        this.player.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(MediaPlayerWrapper.this, what, extra);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        this.player.setOnVideoSizeChangedListener(listener == null ? null : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(MediaPlayerWrapper.this, width, height);
            }
        });
    }
}
