package com.ss.ttvideoengine;

import android.content.Context;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.ttm.player.MediaPlayer;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttm.player.TTPlayerConfiger;
import com.ss.ttvideoengine.fetcher.VideoInfoFetcher;
import com.ss.ttvideoengine.log.VideoEventLogger;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.net.DNSCompletionListener;
import com.ss.ttvideoengine.net.DNSParser;
import com.ss.ttvideoengine.net.TTVNetClient;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;
import com.ss.ttvideoengine.utils.Error;
import com.ss.ttvideoengine.utils.TTHelper;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TTVideoEngine {
    private static final String TAG = "TTVideoEngine";
    private static final String SDK_VERSION = "1.9.2.28";
    /**
     * Scales mNetworkTimeout, which is in seconds, before it is passed as player option 9: the
     * default of 5 becomes 5 × 1000000 = 5000000.
     */
    public static int PLAYER_TIME_BASE = 1000000;
    /**
     * Cap on mAccumulatedErrorCount in _receivedError. Only play() and _notifyError reset that
     * counter, unlike mErrorCount, which a successful prepare or render start also clears. So this
     * cap limits retries across a whole play session even when playback keeps briefly succeeding.
     */
    public static int PLAYER_MAX_ACCUMULATED_COUNT = 30;
    private static final String OWN_PLAYER_VERSION = "3.0";
    private static final String OWN_LITE_PLAYER_VERSION = "4.0";
    private static final String SYS_PLAYER_VERSION = "1.0";
    private static final String SERVER_LOG_VERSION = "5.6";
    private static final String HEADER_IS_HOST = "host";
    /**
     * Limit on consecutive errors: when _receivedError raises mErrorCount to 3, it stops retrying
     * and notifies the listener. MyPreparedListener, _renderStart and _notifyError set the count
     * back to 0.
     */
    private static final int MAX_ERROR_COUNT = 3;
    private static final int PLAY_TYPE_VIDEO = 0;
    private static final int PLAY_TYPE_LIVE = 1;
    /**
     * Age limit in seconds for a preloader item's URL. _prepareToPlay and _replayOrResume compare
     * it with now/1000 − mUrlTime; for example, a URL stamped 2500 s ago gives 2500 > 2400 and
     * triggers a refetch, while an mUrlTime of 0 or less never expires.
     */
    private static int PLAY_URL_EXPIRE_TIME = 2400;
    private static boolean HTTP_DNS_FIRST = false;
    private static boolean USE_TTNET_HTTPDNS = false;
    private static boolean EXPIRED_IP_ENABLE = true;
    private static boolean mForceUseLitePlayer = false;
    /**
     * Sentinel for mBeginPlayerTime meaning no watched segment is open; _addWatchedDuration adds
     * nothing while the field holds it. Each source setter stores it again so that watched time
     * restarts per source.
     */
    private static int mBeginTimeNone = -1;

    /**
     * Values of mState. _play and _stop switch on them, _parseDNS sets 2, _playInternal sets 3
     * when it reaches its end, and _receivedError sets 4. _configResolution tests the raw numbers
     * 0, 1 and 3, which mean the same states.
     */
    private static final int ENGINE_STATE_UNKNOWN = 0;
    private static final int ENGINE_STATE_FETCHING_INFO = 1;
    private static final int ENGINE_STATE_PARSING_DNS = 2;
    private static final int ENGINE_STATE_PLAYER_RUNNING = 3;
    private static final int ENGINE_STATE_ERROR = 4;

    public static final int IMAGE_ENHANCEMENT_DEFAULT = 0;
    public static final int IMAGE_ENHANCEMENT_CONTRAST = 1;
    public static final int IMAGE_LAYOUT_ASPECT_FIT = 0;
    public static final int IMAGE_LAYOUT_TO_FILL = 1;
    public static final int IMAGE_LAYOUT_ASPECT_FILL = 2;
    public static final int IMAGE_SCALE_LINEAR = 0;
    public static final int IMAGE_SCALE_LANCOZ = 1;
    public static final int IMAGE_SCALE_NEAREST = 2;
    public static final int LOAD_STATE_UNKNOWN = 0;
    public static final int LOAD_STATE_PLAYABLE = 1;
    public static final int LOAD_STATE_STALLED = 2;
    public static final int LOAD_STATE_ERROR = 3;
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;
    public static final int PLAYER_NET_BUFFERING = 0;
    public static final int PLAYER_DECODER_BUFFERING = 1;
    public static final int PLAYER_BUFFERING_DATA_OF_SECONDS = 10;
    public static final int PLAYER_BUFFERING_TIMEOUT = 11;
    public static final int PLAYER_NETWORK_TIMEOUT = 12;
    public static final int PLAYER_DEGRADE_MODE_LITE = 0;
    public static final int PLAYER_DEGRADE_MODE_OS = 1;
    public static final int PLAYER_ENABLE_ACCURATE_START = 0;
    public static final int PLAYER_DISABLE_ACCURATE_START = 1;
    public static final int PLAYER_DISABLE_DASH = 0;
    public static final int PLAYER_ENABLE_DASH = 1;
    /**
     * Keys accepted by setIntOption. PLAYER_BUFFERING_DATA_OF_SECONDS, PLAYER_BUFFERING_TIMEOUT
     * and PLAYER_NETWORK_TIMEOUT (10–12) share the same key space, so a new key must avoid those
     * numbers as well.
     */
    public static final int PLAYER_OPTION_CACHE = 0;
    public static final int PLAYER_OPTION_IMAGE_ENHANCEMENT = 1;
    public static final int PLAYER_OPTION_IMAGE_SCALE = 2;
    public static final int PLAYER_OPTION_FORBID_OS_PLAYER = 3;
    public static final int PLAYER_OPTION_IMAGE_LAYOUT = 4;
    public static final int PLAYER_OPTION_RENDER_TYPE = 5;
    public static final int PLAYER_OPTION_ENABLE_H265 = 6;
    public static final int PLAYER_OPTION_ENABEL_HARDWARE_DECODE = 7;
    public static final int PLAYER_OPTION_ENABLE_CACHE_FILE = 8;
    public static final int PLAYER_OPTION_DECODER_TYPE = 9;
    public static final int PLAYER_OPTION_DEGRADE_MODE = 13;
    public static final int PLAYER_OPTION_MAX_FILE_CACHE_SIZE = 14;
    public static final int PLAYER_OPTION_USE_EXTERNAL_DIR = 15;
    public static final int PLAYER_OPTION_USE_TEST_ACTION = 16;
    public static final int PLAYER_OPTION_ENABLE_DASH = 17;
    public static final int PLAYER_OPTION_USE_DNS_CACHE = 18;
    public static final int PLAYER_OPTION_DNS_CACHE_MILLISECOND = 19;
    public static final int PLAYER_OPTION_DISABLE_ACCURATE_START = 20;
    public static final int PLAYER_OPTION_FFMPEG_DECODER = 0;
    public static final int PLAYER_OPTION_KSY_DECODER = 1;
    /**
     * Public player type codes held in mPlayerType. The wrapper reports its own codes from
     * getPlayerType, which _playInternal translates: 0→OS, 1→OWN, 2→IP, 3→OWN_LITE, 4→IP_LITE.
     */
    public static final int PLAYER_TYPE_OWN = 0;
    public static final int PLAYER_TYPE_IP = 1;
    public static final int PLAYER_TYPE_OS = 2;
    public static final int PLAYER_TYPE_OWN_LITE = 3;
    public static final int PLAYER_TYPE_IP_LITE = 4;
    public static final int PLAY_API_VERSION_0 = 0;
    public static final int PLAY_API_VERSION_1 = 1;
    public static final int RENDER_TYPE_PLANE = 0;
    public static final int RENDER_TYPE_PANO = 1;
    public static final int RENDER_TYPE_VR = 2;
    public static final int RENDER_TYPE_DEFAULT = 3;

    public static void setForceUseLitePlayer(boolean enable) {
        mForceUseLitePlayer = enable;
    }

    public static boolean isForceUseLitePlayer() {
        return mForceUseLitePlayer;
    }

    public static void setHTTPDNSFirst(boolean enable) {
        HTTP_DNS_FIRST = enable;
    }

    public static boolean isHttpDnsFirst() {
        return HTTP_DNS_FIRST;
    }

    public static void setUsingTTNETHttpDns(boolean enable) {
        USE_TTNET_HTTPDNS = enable;
    }

    public static boolean isUsingTTNETHttpDns() {
        return USE_TTNET_HTTPDNS;
    }

    public static void setExpiredIpEnable(boolean enable) {
        EXPIRED_IP_ENABLE = enable;
    }

    public static boolean isExpiredIpEnable() {
        return EXPIRED_IP_ENABLE;
    }

    /**
     * Player cache value from PLAYER_OPTION_CACHE. _parseIPAddress overwrites it with the model's
     * preload interval for the chosen resolution, and _playInternal passes it to a new player only
     * when it is nonzero and cache control is enabled.
     */
    private int mPlayerCache = 0;
    private boolean mH265Enabled = false;
    private boolean mDashEnabled = false;
    private boolean mIsDashSource = false;
    private int mEnhancementType = 0;
    private int mScaleType = 0;
    private int mLayoutType = 0;
    /**
     * 3 equals RENDER_TYPE_DEFAULT.
     */
    private int mRenderType = 3;
    private int mHardwareDecodeEnable = 0;
    private int mCacheFileEnable = 0;
    private int mTestAction = 0;
    private int mUseExternalDir = 0;
    /**
     * Passed as player option 19 only when an external cache file is set up in _playInternal; −1
     * stays in effect unless PLAYER_OPTION_MAX_FILE_CACHE_SIZE changes it.
     */
    private int mMaxFileCacheSize = -1;
    private int mDecoderType = 0;
    /**
     * Buffering and timeout defaults that _playInternal pushes into every newly created player;
     * setIntOption changes them and also forwards them to an existing player.
     */
    private int mBufferDataSeconds = 2;
    private int mBufferTimeout = 30;
    private int mNetworkTimeout = 5;
    private int mPlayAPIVersion = 0;
    private String mAuthorization = "";
    private int mPlayerDegradeMode = 0;
    private int mDisableAccurateStart = 0;

    /**
     * Loads the native library before anything else touches the player. urlIndexMap starts at 0
     * for all five resolutions so that the urlIndexMap.get(...).intValue() calls in
     * _parseIPAddress, _tryNextURL and _receivedError always find an entry. TTPlayerConfiger slot
     * 1 is set true unless the OS player was requested, and slot 2 only for PLAYER_TYPE_IP. The
     * logger receives a data source that reads back from this engine through a weak reference.
     */
    public TTVideoEngine(Context context, int playerType) {
        JniUtils.loadLibrary();
        TTVideoEngineLog.d("TTVideoEngine", "init");
        this.mContext = context;
        this.mIsMute = false;
        this.mFirstURL = true;
        this.mFirstIP = true;
        this.currentResolution = Resolution.Standard;
        this.urlIndexMap = new HashMap<Resolution, Integer>();
        this.urlIndexMap.put(Resolution.Standard, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.High, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.SuperHigh, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.ExtremelyHigh, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.FourK, Integer.valueOf(0));
        this.urlIPMap = new HashMap<String, String>();
        this.mPlayerType = playerType;
        TTPlayerConfiger.setValue(6, false);
        TTPlayerConfiger.setValue(1, playerType != PLAYER_TYPE_OS);
        TTPlayerConfiger.setValue(2, playerType == PLAYER_TYPE_IP);
        TTPlayerConfiger.setValue(11, false);
        this.mLogger = new VideoEventLogger(new MyLoggerDataSource(this));
        this.mLogger.configResolution(this.currentResolution.toString(), "");
    }

    /**
     * Hashes the bytes of text in the platform default charset and returns the digest as hex
     * through BigInteger. Leading zero nibbles disappear, so the result can be shorter than 32
     * characters. On any exception the input is returned unchanged. It is used to hash the Wi‑Fi
     * SSID for the fetch query and for byte logs.
     */
    public static String computeMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Null or empty input is ignored, so an earlier directory stays in effect; getFilePath and
     * getMediaFileKey need a non-empty directory to build a cache path.
     */
    public void setFileCacheDir(String cacheDir) {
        if ((cacheDir == null) || (cacheDir.length() == 0)) {
            return;
        }
        this.mCacheDir = cacheDir;
    }

    /**
     * The surface is stored so that _playInternal can attach it to a player created later,
     * including after a reset; an existing player receives it at once.
     */
    public void setSurface(Surface surface) {
        this.mSurface = surface;
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setSurface(this.mSurface);
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setDisplay(this.mSurfaceHolder);
        }
    }

    public void setCacheControlEnabled(boolean enabled) {
        this.mCacheControlEnabled = enabled;
    }

    public boolean getCacheControlEnabled()
    {
        return this.mCacheControlEnabled;
    }

    /**
     * Only the left value is remembered; _playInternal later applies mVolume to both channels of a
     * new player when it is 0 or more. The initial −1 means no volume was ever set.
     */
    public void setVolume(float left, float right) {
        this.mVolume = left;
        _setPlayerVolume(left, right);
    }

    /**
     * For non-OS players, left and right go straight to the player as gains. For the OS player,
     * left is cast to an int and used as the music stream index, so the same call changes the
     * device stream volume.
     */
    private void _setPlayerVolume(float left, float right) {
        if (this.mMediaPlayer == null) {
            return;
        }
        if (this.mMediaPlayer.isOSPlayer()) {
            // the system player takes the volume on the audio stream and plays at full or zero gain
            float playerLeft = 1.0F;
            float playerRight = right;
            // Trace: left 7.0 sets stream volume 7 and player gain (1, 1). Left 0 sets stream
            // volume 0 and gain (0, right).
            if (left != 0.0F) {
                playerRight = 1.0F;
            } else {
                playerLeft = left;
            }
            AudioManager audioManager = (AudioManager)this.mContext.getSystemService("audio");
            if (audioManager != null) {
                audioManager.setStreamVolume(3, (int)left, 0);
            }
            this.mMediaPlayer.setVolume(playerLeft, playerRight);
            return;
        }
        this.mMediaPlayer.setVolume(left, right);
    }

    /**
     * Returns the music stream's maximum index as a float, or 0 when there is no context or no
     * audio manager. This is the scale that setVolume's left value uses when the OS player is
     * active.
     */
    public float getMaxVolume() {
        if (this.mContext == null) {
            return 0.0F;
        }
        AudioManager audioManager = (AudioManager)this.mContext.getSystemService("audio");
        int i = 0;
        if (audioManager != null) {
            i = audioManager.getStreamMaxVolume(3);
        }
        if (i < 0) {
            i = 0;
        }
        return i;
    }

    /**
     * Reads the device music stream volume, not mVolume and not the player's own gain.
     */
    public float getVolume() {
        if (this.mContext == null) {
            return 0.0F;
        }
        AudioManager audioManager = (AudioManager)this.mContext.getSystemService("audio");
        int i = 0;
        if (audioManager != null) {
            i = audioManager.getStreamVolume(3);
        }
        if (i < 0) {
            i = 0;
        }
        return i;
    }

    /**
     * The OS player has no mute call, so mute is simulated through gain: 0 to mute, 1 to unmute.
     * Unmuting therefore replaces any gain that setVolume set on that player.
     */
    private void _setPlayerMute(boolean mute) {
        if (this.mMediaPlayer == null) {
            return;
        }
        if (this.mMediaPlayer.isOSPlayer()) {
            if (mute) {
                this.mMediaPlayer.setVolume(0.0F, 0.0F);
            } else {
                this.mMediaPlayer.setVolume(1.0F, 1.0F);
            }
            return;
        }
        this.mMediaPlayer.setIsMute(mute);
    }

    public void setIsMute(boolean mute) {
        this.mIsMute = mute;
        _setPlayerMute(this.mIsMute);
    }

    /**
     * The player's own answer is preferred when a player exists; the stored flag is used before
     * one is created.
     */
    public boolean isMute() {
        if (this.mMediaPlayer != null) {
            return this.mMediaPlayer.isMute();
        }
        return this.mIsMute;
    }

    public VideoModel getVideoModel() {
        return this.mVideoModel;
    }

    /**
     * Consumed when playback starts. _playInternal passes it as option 100 to non-OS players, and
     * _renderStart seeks to it on the OS player and then clears it to 0. If an error comes first,
     * _receivedError moves it into mLastPlaybackTime and clears it.
     */
    public void setStartTime(int startTime) {
        this.mStartTime = startTime;
    }

    public void setListener(VideoEngineListener listener) {
        this.mVideoEngineListener = listener;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        this.mVideoInfoListener = listener;
    }

    public void setVideoURLRouteListener(VideoURLRouteListener listener) {
        this.mVideoRouteListener = listener;
    }

    public void setNetworkClient(TTVNetClient client) {
        this.mNetClient = client;
    }

    public void setDecryptionKey(String decodeKey) {
        this.mDecryptionKey = decodeKey;
    }

    /**
     * Empty keys are ignored. A non-empty mSpadea takes precedence over currentVideoInfo's key on
     * the non-DASH path of _playInternal.
     */
    public void setEncodedKey(String encodedKey) {
        if (TextUtils.isEmpty(encodedKey)) {
            return;
        }
        this.mSpadea = encodedKey;
    }

    public void setDataSource(DataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * A non-null mPlayFd sends _prepareToPlay and _replayOrResume down the local branch, and makes
     * _playInternal call setDataSource with the descriptor instead of a URI. The other source
     * setters do not clear it.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        this.mPlayFd = fd;
        this.mPipeOffset = offset;
        this.mPipeLength = length;
    }

    /**
     * _ShutdownOldSource always runs first: it clears every source-kind flag and stops and resets
     * the player. Per-source state such as mFirstURL and mLastPlaybackTime is cleared only when
     * the id differs from the current one. Per-play counters and the URL→IP map are cleared on
     * every call, so the same id set again keeps its logged first URL but restarts watched time.
     */
    public void setVideoID(String videoID) {
        _ShutdownOldSource();
        if ((videoID != null) && (!videoID.equals(this.mVideoID))) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("set video id:%s", new Object[] { videoID }));
            if (this.mVideoID != null) {
                _reset();
            }
            this.mIsLocal = false;
            this.mFirstURL = true;
            this.mFirstIP = true;
            this.mState = 0;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mWatchedDuration = 0;
        this.mStarted = false;
        this.mVideoID = videoID;
        this.mBufferingStartT = 0L;
        this.mLogger.setLocal(false);
        this.mLogger.setVid(videoID);

        this.urlIPMap.clear();
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * setVideoID runs first, then the play type is switched to live. mPlayType is read by
     * _fetchVideoInfo when it configures the fetcher.
     */
    public void setLiveID(String liveID) {
        setVideoID(liveID);
        this.mLogger.setPlayType(PLAY_TYPE_LIVE);
        this.mPlayType = PLAY_TYPE_LIVE;
    }

    /**
     * A null item only clears the preloader flag. An item with an empty URL or a resolution code
     * outside 0–4 falls back to the video-id path. Codes 0–4 map to Standard, High, SuperHigh,
     * ExtremelyHigh and FourK. currentResolution is set before _ShutdownOldSource, which does not
     * touch it, so the choice survives.
     */
    public void setPreloaderItem(TTAVPreloaderItem item) {
        if (item == null) {
            this.mIsPreloaderItem = false;
            return;
        }
        if (TextUtils.isEmpty(item.mUrl)) {
            setVideoID(item.mVideoID);
            return;
        }
        switch (item.mResolution) {
        case 0:
            this.currentResolution = Resolution.Standard;
            break;
        case 1:
            this.currentResolution = Resolution.High;
            break;
        case 2:
            this.currentResolution = Resolution.SuperHigh;
            break;
        case 3:
            this.currentResolution = Resolution.ExtremelyHigh;
            break;
        case 4:
            this.currentResolution = Resolution.FourK;
            break;
        default:
            setVideoID(item.mVideoID);
            return;
        }

        _ShutdownOldSource();
        // Source state is cleared only when a different item replaces an existing one; setting the
        // same item again keeps it.
        if ((this.mPreloaderItem != null) && (!this.mPreloaderItem.equals(item))) {
            _reset();
            this.mIsLocal = false;
            this.mFirstURL = true;
            this.mFirstIP = true;
            this.mState = 0;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mFetcher = null;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mStarted = false;
        this.mWatchedDuration = 0;
        this.mIsPreloaderItem = true;
        this.mPreloaderItem = item;
        this.mBufferingStartT = 0L;
        this.urlIPMap.clear();
        this.mVideoID = item.mVideoID;
        this.mLogger.setLocal(false);
        this.mLogger.setVid(this.mVideoID);
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * A model without a videoRef or video id is ignored and the current source stays active.
     * Otherwise mIsFeedInfo is set, which makes _prepareToPlay skip the network fetch and go
     * straight to _parseIPAddress with this model.
     */
    public void setVideoModel(VideoModel model) {
        if ((model == null) || (model.videoRef == null) || (model.videoRef.mVideoId == null)) {
            return;
        }
        _ShutdownOldSource();
        if ((this.mVideoModel != null) && (!this.mVideoModel.equals(model))) {
            _reset();
            this.mIsLocal = false;
            this.mFirstURL = true;
            this.mFirstIP = true;
            this.mState = 0;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mFetcher = null;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mStarted = false;
        this.mWatchedDuration = 0;
        this.mVideoModel = model;
        this.mVideoID = model.videoRef.mVideoId;
        this.mIsFeedInfo = true;
        this.mBufferingStartT = 0L;
        this.mLogger.setLocal(false);
        this.mLogger.setVid(this.mVideoID);
        this.mLogger.setFeed(model);
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * The expire flag and URL are logged before any decision is made. An item with an empty URL or
     * one that reports itself expired falls back to setVideoID(item.vid), which fetches fresh
     * info.
     */
    public void setPlayItem(TTVideoEnginePlayItem item) {
        if (item == null) {
            return;
        }
        boolean expire = item.isExpired();
        Map logMap = new HashMap();
        logMap.put("expire", expire ? "1" : "0");
        logMap.put("url", item.playURL == null ? "" : item.playURL);
        this.mLogger.setPlayItem(logMap);
        if (TextUtils.isEmpty(item.playURL) || expire) {
            setVideoID(item.vid);
            return;
        }

        _ShutdownOldSource();
        // On the first call mPlayItem is null, so the item never equals it and source state is
        // cleared; _reset runs only when a previous item existed.
        if (!item.equals(this.mPlayItem)) {
            if (this.mPlayItem != null) {
                _reset();
            }
            this.mIsPlayItem = true;
            this.mFirstURL = true;
            this.mFirstIP = true;
            this.mState = 0;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mStarted = false;
        this.mWatchedDuration = 0;
        this.mPlayItem = item;
        this.mIsPlayItem = true;
        this.mBufferingStartT = 0L;
        // The item's resolution overrides the current one only when present. Later, _receivedError
        // clears mIsPlayItem and forces a refetch on any error.
        if (item.resolution != null)
            this.currentResolution = item.resolution;
        this.mVideoID = item.vid;
        this.mLogger.setLocal(false);
        this.mLogger.setVid(item.vid);
        this.urlIPMap.clear();
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * Local sources skip fetch and DNS. getCurrentPlayPath returns this URL, and _receivedError
     * always retries it with strategy 3, replaying the same URL.
     */
    public void setLocalURL(String url) {
        _ShutdownOldSource();
        if ((url != null) && (!url.equals(this.mLocalURL))) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("set local url:%s", new Object[] { url }));
            if (this.mLocalURL != null) {
                _reset();
            }
            this.mState = 0;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mStarted = false;
        this.mWatchedDuration = 0;
        this.mIsLocal = true;
        this.mLocalURL = url;
        this.mBufferingStartT = 0L;
        this.mLogger.setLocal(true);
        this.mCachePath = null;
        this.mFileKey = null;
    }

    public void setGroupID(String group) {
        this.mGroupID = group;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Direct URLs play without fetch or DNS. getFilePath and getMediaFileKey return mFileKey for
     * them, and this method clears that key.
     */
    public void setDirectURL(String url) {
        _ShutdownOldSource();
        if ((url != null) && (!url.equals(this.mDirectURL))) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("set direct url:%s", new Object[] { url }));
            if (this.mDirectURL != null) {
                _reset();
            }
            this.mState = 0;
            this.mFirstURL = true;
            this.mFirstIP = true;
            this.mUserStopped = false;
            this.mLastPlaybackTime = 0;
            this.mAPIString = null;
        }
        this.mBeginPlayerTime = mBeginTimeNone;
        this.mStarted = false;
        this.mWatchedDuration = 0;
        this.mIsDirectURL = true;
        this.mDirectURL = url;
        this.mBufferingStartT = 0L;
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * The key is stored only after the one-argument overload has cleared mCachePath and mFileKey;
     * the same key then serves as both.
     */
    public void setDirectURL(String url, String key) {
        setDirectURL(url);
        this.mCachePath = key;
        this.mFileKey = key;
    }

    /**
     * version is passed to DataSource.apiForFetcher and auth to VideoInfoFetcher.fetchInfo at the
     * next fetch.
     */
    public void setPlayAPIVersion(int version, String auth) {
        this.mPlayAPIVersion = version;
        this.mAuthorization = auth;
        this.mLogger.setPlayAPIVersion(version, auth);
    }

    /**
     * Non-OS players take params immediately. The OS player takes them only on API 23 or later and
     * only after prepare; otherwise MyPreparedListener applies them once prepare completes on
     * those API levels. New non-OS players receive them in _playInternal.
     */
    public void setPlaybackParams(PlaybackParams playbackParams) {
        this.mPlaybackParams = playbackParams;
        if ((this.mMediaPlayer != null) && ((!isSystemPlayer()) || ((Build.VERSION.SDK_INT >= 23) && (this.mPrepared)))) {
            this.mMediaPlayer.setPlaybackParams(this.mPlaybackParams);
            this.mLogger.setPlaybackParams(this.mPlaybackParams);
        }
    }

    /**
     * Each public key is stored in a field and, where a player exists, forwarded under the
     * player's own numeric option id, so _playInternal can replay it on new players.
     * FORBID_OS_PLAYER writes global config slot 11 and returns. The H.265, DASH, external-dir,
     * max-cache-size and DNS keys are only stored for later reads. Unknown keys are ignored.
     */
    public void setIntOption(int option, int value) {
        switch (option) {
        case PLAYER_OPTION_CACHE:
            this.mPlayerCache = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(24, this.mPlayerCache);
            break;
        case PLAYER_OPTION_FORBID_OS_PLAYER:
            TTPlayerConfiger.setValue(11, value);
            return;
        case PLAYER_OPTION_IMAGE_ENHANCEMENT:
            this.mEnhancementType = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(37, this.mEnhancementType);
            break;
        case PLAYER_OPTION_IMAGE_SCALE:
            this.mScaleType = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(38, this.mScaleType);
            break;
        case PLAYER_OPTION_IMAGE_LAYOUT:
            this.mLayoutType = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(36, this.mLayoutType);
            break;
        case PLAYER_OPTION_RENDER_TYPE:
            this.mRenderType = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(56, this.mRenderType);
            break;
        case PLAYER_OPTION_ENABLE_H265:
            this.mH265Enabled = (value != 0);
            break;
        case PLAYER_OPTION_DECODER_TYPE:
            this.mDecoderType = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(67, this.mDecoderType);
            break;
        case PLAYER_OPTION_ENABEL_HARDWARE_DECODE:
            this.mHardwareDecodeEnable = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(59, this.mHardwareDecodeEnable);
            break;
        case PLAYER_OPTION_ENABLE_CACHE_FILE:
            this.mCacheFileEnable = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(14, this.mCacheFileEnable);
            break;
        case PLAYER_BUFFERING_DATA_OF_SECONDS:
            this.mBufferDataSeconds = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(86, this.mBufferDataSeconds);
            break;
        case PLAYER_BUFFERING_TIMEOUT:
            this.mBufferTimeout = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(81, this.mBufferTimeout);
            break;
        case PLAYER_NETWORK_TIMEOUT:
            // The value is in seconds: 3 is passed to the player as 3 × PLAYER_TIME_BASE =
            // 3000000.
            this.mNetworkTimeout = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(9, this.mNetworkTimeout * PLAYER_TIME_BASE);
            break;
        case PLAYER_OPTION_USE_EXTERNAL_DIR:
            this.mUseExternalDir = value;
            break;
        case PLAYER_OPTION_USE_TEST_ACTION:
            this.mTestAction = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(83, this.mTestAction);
            break;
        case PLAYER_OPTION_MAX_FILE_CACHE_SIZE:
            this.mMaxFileCacheSize = value;
            break;
        case PLAYER_OPTION_ENABLE_DASH:
            this.mDashEnabled = (value == 1);
            break;
        // Only 1 and 0 change the flag; any other value leaves mUseDNSCache as it was.
        case PLAYER_OPTION_USE_DNS_CACHE:
            if (value == 1) {
                this.mUseDNSCache = true;
            } else if (value == 0) {
                this.mUseDNSCache = false;
            }
            break;
        case PLAYER_OPTION_DNS_CACHE_MILLISECOND:
            this.mDNSExpiredTime = value;
            break;
        case PLAYER_OPTION_DISABLE_ACCURATE_START:
            this.mDisableAccurateStart = value;
            if (this.mMediaPlayer != null)
                this.mMediaPlayer.setIntOption(133, value);
            break;
        }
    }

    /**
     * For a preloader item, bits of mSupportResMask select resolutions: 0x2 Standard, 0x4 High,
     * 0x8 SuperHigh, 0x10 ExtremelyHigh, 0x20 FourK. A mask of 0x6 yields Standard and High.
     * Otherwise the model's lists are read, with the dynamic list taking precedence over the plain
     * list when both are non-empty. An empty array is returned when no model, videoRef or list is
     * available.
     */
    public Resolution[] supportedResolutionTypes() {
        List resolutions = new ArrayList();
        if ((this.mIsPreloaderItem) && (this.mPreloaderItem != null)) {
            if ((this.mPreloaderItem.mSupportResMask & 2) == 2) {
                resolutions.add(Resolution.Standard);
            }
            if ((this.mPreloaderItem.mSupportResMask & 4) == 4) {
                resolutions.add(Resolution.High);
            }
            if ((this.mPreloaderItem.mSupportResMask & 8) == 8) {
                resolutions.add(Resolution.SuperHigh);
            }
            if ((this.mPreloaderItem.mSupportResMask & 0x0010) == 0x10) {
                resolutions.add(Resolution.ExtremelyHigh);
            }
            if ((this.mPreloaderItem.mSupportResMask & 0x0020) == 0x20) {
                resolutions.add(Resolution.FourK);
            }
            return (Resolution[])resolutions.toArray(new Resolution[resolutions.size()]);
        }
        if ((this.mVideoModel == null) || (this.mVideoModel.videoRef == null)) {
            return new Resolution[0];
        }
        List videoList = null;
        if ((this.mVideoModel.videoRef.mVideoList != null) && (this.mVideoModel.videoRef.mVideoList.size() > 0)) {
            videoList = this.mVideoModel.videoRef.mVideoList;
        }
        if ((this.mVideoModel.videoRef.mDynamicVideoList != null) && (this.mVideoModel.videoRef.mDynamicVideoList.size() > 0)) {
            videoList = this.mVideoModel.videoRef.mDynamicVideoList;
        }
        if (videoList == null) {
            return new Resolution[0];
        }
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = (VideoInfo)videoList.get(i);
            Resolution r = info.getResolution();
            resolutions.add(r);
        }
        return (Resolution[])resolutions.toArray(new Resolution[resolutions.size()]);
    }

    /**
     * Null is ignored; the work and its state checks happen in _configResolution.
     */
    public void configResolution(Resolution resolution) {
        if (resolution == null) {
            return;
        }
        TTVideoEngineLog.d("TTVideoEngine", String.format("config reolution:%s", new Object[] { resolution.toString() }));
        _configResolution(resolution);
    }

    /**
     * Clears the user-stop flag and the accumulated error count so that retries start fresh for
     * this play request, then dispatches on mState in _play.
     */
    public void play() {
        TTVideoEngineLog.d("TTVideoEngine", "play");
        this.mShouldPlay = true;
        this.mUserStopped = false;
        this.mAccumulatedErrorCount = 0;
        _play();
    }

    public void pause() {
        TTVideoEngineLog.d("TTVideoEngine", "pause");
        this.mShouldPlay = false;
        _pause();
    }

    /**
     * Unlike pause, mShouldPlay is kept, and mPlaybackState is written directly without a listener
     * callback. Before prepare it only marks mPausedBeforePrepared, so MyPreparedListener will not
     * start playback.
     */
    public void pauseByInterruption() {
        TTVideoEngineLog.d("TTVideoEngine", "pause by interruption");
        _pauseByInterruption();
    }

    public void stop() {
        TTVideoEngineLog.d("TTVideoEngine", "stop");
        this.mShouldPlay = false;
        _stop();
    }

    /**
     * stop runs first so that watched time and the logger's stop are recorded while the player
     * still exists; the player is then released on the calling thread. Only the preloader item and
     * cache paths are cleared; the other source fields stay set.
     */
    public void release() {
        stop();
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        this.mPreloaderItem = null;
        this.mIsPreloaderItem = false;
        this.mCachePath = null;
        this.mFileKey = null;
    }

    /**
     * Owns a background HandlerThread whose handler releases the MediaPlayer carried in a
     * message's obj field and swallows any Throwable. If creating the thread fails, both fields
     * are left null.
     */
    private static class MyReleaseTask {
        private HandlerThread mHandlerThread;
        private Handler mHandler;

        public MyReleaseTask() {
            try
            {
                this.mHandlerThread = new HandlerThread("engineHandlerThread");
                this.mHandlerThread.start();
                this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg == null) {
                            return;
                        }
                        try {
                            MediaPlayer player = (MediaPlayer)msg.obj;
                            if (player != null)
                                player.release();
                        } catch (Throwable e) {
                            return;
                        }
                    }
                };
            } catch (Throwable e) {
                this.mHandlerThread = null;
                this.mHandler = null;
            }
        }

        public void postMessage(MediaPlayer player) {
            // Without a handler, the player is released on the caller's thread before the message
            // is built.
            if (((this.mHandler == null) || (this.mHandlerThread == null)) && (player != null)) {
                player.release();
                player = null;
            }
            Message msg = new Message();
            msg.obj = player;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * A single static instance, so every engine shares one release thread.
     */
    private static final MyReleaseTask mReleasetask = new MyReleaseTask();

    /**
     * Delegates to release(), so the player is released on the calling thread.
     */
    public void releaseAsync() {
        release();
    }

    /**
     * Also read by MyCompletionListener: with looping on, completion only adds the full duration
     * to watched time and logs another loop instead of stopping.
     */
    public void setLooping(boolean looping) {
        this.mLooping = looping;
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setLooping(this.mLooping);
        }
    }

    /**
     * Before a player exists, the answer comes from the requested mPlayerType; afterwards the
     * player itself is asked. _playInternal rewrites mPlayerType from the created wrapper's type.
     */
    public boolean isSystemPlayer() {
        if (this.mMediaPlayer == null) {
            return this.mPlayerType == PLAYER_TYPE_OS;
        }
        return this.mMediaPlayer.isOSPlayer();
    }

    /**
     * For non-local sources this is the hostname URL chosen in _parseIPAddress, not the
     * IP-substituted URL, and it stays null until a URL has been picked.
     */
    public String getCurrentPlayPath() {
        if (this.mIsLocal) {
            return this.mLocalURL;
        } else {
            return this.currentHostnameURL;
        }
    }

    public int getDuration() {
        return this.mDuration;
    }

    public int getLoadedProgress() {
        return this.mLoadedProgress;
    }

    public int getPlaybackState() {
        return this.mPlaybackState;
    }

    public int getLoadState() {
        return this.mLoadState;
    }

    public boolean isStarted() {
        return this.mStarted;
    }

    public boolean isShouldPlay() { return this.mShouldPlay; }

    /**
     * While a resolution switch is in progress, this returns the position saved when the switch
     * began, instead of the position of a player that is paused or being reset.
     */
    public int getCurrentPlaybackTime() {
        if (this.mSwitchingResolution) {
            return this.mLastPlaybackTime;
        } else {
            return _getPlayerTime();
        }
    }

    public boolean isDashSource() {
        return this.mIsDashSource;
    }

    /**
     * Local, play-item and preloader sources get no path here; preloader items use their own path
     * in _playInternal. With mCacheDir "/data/c" and key K the result is "/data/c/K.ttmp"; a
     * trailing slash on the directory is not doubled.
     */
    private String getFilePath() {
        if ((this.mIsLocal) || (this.mIsPlayItem) || (this.mIsPreloaderItem)) {
            return null;
        }
        if (this.mIsDirectURL) {
            return this.mFileKey;
        }
        if ((this.mCacheDir != null) && (this.mCacheDir.length() != 0) && (this.currentVideoInfo != null) && (this.currentVideoInfo.mFileHash != null) && (this.currentVideoInfo.mFileHash.length() != 0)) {
            String str = getMediaFileKey();
            if ((str == null) || (str.length() == 0)) {
                return null;
            }
            int i = this.mCacheDir.length();
            if (this.mCacheDir.charAt(i - 1) == '/') {
                return String.format("%s%s.ttmp", new Object[] { this.mCacheDir, str });
            }
            return String.format("%s/%s.ttmp", new Object[] { this.mCacheDir, str });
        }
        return null;
    }

    /**
     * The key is built as id_resolution_hash_size. For example, id "v1" with hash "ab12" and size
     * 1048576 gives "v1_<resolution>_ab12_1048576". It needs a cache directory and a non-empty
     * file hash, the same conditions as getFilePath.
     */
    private String getMediaFileKey() {
        if ((this.mIsLocal) || (this.mIsPlayItem) || (this.mIsPreloaderItem)) {
            return null;
        }
        if (this.mIsDirectURL) {
            return this.mFileKey;
        }
        if ((this.mCacheDir == null) || (this.mCacheDir.length() == 0) || (this.currentVideoInfo == null) || (this.currentVideoInfo.mFileHash == null) || (this.currentVideoInfo.mFileHash.length() == 0)) {
            return null;
        }
        return String.format("%s_%s_%s_%d", new Object[] { this.mVideoID, this.currentVideoInfo.getResolution().toString(), this.currentVideoInfo.mFileHash, Long.valueOf(this.currentVideoInfo.mSize) });
    }

    /**
     * Returns true when there is no path, meaning nothing to delete. It returns false when the
     * path is not a regular file, when deletion fails, or when it throws.
     */
    private boolean deleteCacheFile() {
        String filePath = getFilePath();
        if ((filePath == null) || (filePath.length() == 0)) {
            return true;
        }
        File file = new File(filePath);
        try {
            if ((file.isFile()) && (file.delete())) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getVideoWidth() {
        if (this.mMediaPlayer == null) {
            return 0;
        }
        return this.mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        if (this.mMediaPlayer == null) {
            return 0;
        }
        return this.mMediaPlayer.getVideoHeight();
    }

    /**
     * Adds the time from the open segment start to the current position, then moves the start
     * forward. forDuration uses the full duration instead, for loop completion. Example: a start
     * of 10000 and a position of 25000 add 15000 and move the start to 25000. A position below the
     * start adds nothing.
     */
    private void _addWatchedDuration(boolean forDuration) {
        if (this.mMediaPlayer == null) {
            return;
        }
        if (this.mBeginPlayerTime == mBeginTimeNone) {
            return;
        }
        int time;
        if (forDuration) {
            time = this.mDuration;
        } else {
            time = this.mMediaPlayer.getCurrentPosition();
        }
        TTVideoEngineLog.d("TTVideoEngine", String.format("last:%d,current:%d", this.mBeginPlayerTime, time));
        if (time >= this.mBeginPlayerTime) {
            this.mWatchedDuration += time - this.mBeginPlayerTime;
            this.mBeginPlayerTime = time;
        }
    }

    /**
     * The open segment is closed first, so the value includes time watched up to now.
     */
    public int getWatchedDuration() {
        _addWatchedDuration(false);
        return this.mWatchedDuration;
    }

    /**
     * Returns the SSID only when Wi‑Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR; in every other case, and on any Throwable, it returns null.
     */
    private String _getWifiName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String name = null;
            WifiManager manager = (WifiManager)context.getSystemService("wifi");
            if (manager != null) {
                if (manager.isWifiEnabled()) {
                    WifiInfo info = manager.getConnectionInfo();
                    if (info != null) {
                        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                        if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                            name = info.getSSID();
                        }
                    }
                }
            }
            return name;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Only when player option 5000 reads non-zero does this return a one-entry JSON object. The
     * value is string option 5001, and the key depends on whether option 26 reads 1. Otherwise,
     * and on any Throwable, it returns null.
     */
    public JSONObject getPlayErrorInfo() {
        try {
            if ((this.mMediaPlayer != null) && (this.mMediaPlayer.getIntOption(5000, 0) != 0)) {
                JSONObject jsonObject = new JSONObject();
                String info = this.mMediaPlayer.getStringOption(5001);
                String crashType;
                if (this.mMediaPlayer.getIntOption(26, 1) == 1) {
                    crashType = "breakpad crash";
                } else {
                    crashType = "simple crash";
                }
                jsonObject.put(crashType, info);
                return jsonObject;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public int getBufferingType()
    {
        return this.mBufferingType;
    }

    /**
     * The listener fires once and is then cleared in _seekComplete. Without a player, _seekTo
     * completes at once, so the listener is still called, with false.
     */
    public void seekTo(int msec, SeekCompletionListener listener) {
        TTVideoEngineLog.d("TTVideoEngine", String.format("seek to time:%d", new Object[] { Integer.valueOf(msec) }));
        this.mSeekCompletionListener = listener;
        _seekTo(msec, false);
    }

    /**
     * With a model already present, ENGINE_STATE_FETCHING_INFO skips a second fetch and parses
     * URLs directly; this is also how playback continues after a VideoInfoListener held back the
     * model. ENGINE_STATE_PARSING_DNS has no branch, because the pending DNS callback carries on
     * to _playVideo by itself.
     */
    private void _play() {
        TTVideoEngineLog.d("TTVideoEngine", String.format("_play, mState:%d", new Object[] { Integer.valueOf(this.mState) }));
        this.mStarted = true;
        this.mPausedBeforePrepared = false;
        switch (this.mState) {
        case ENGINE_STATE_PLAYER_RUNNING:
            _replayOrResume();
            break;
        case ENGINE_STATE_ERROR:
            _prepareToPlay();
            break;
        case ENGINE_STATE_FETCHING_INFO:
            if (this.mVideoModel == null) {
                _prepareToPlay();
                return;
            }
            _parseIPAddress(this.mVideoModel);
            break;
        case ENGINE_STATE_UNKNOWN:
            _prepareToPlay();
            break;
        }
    }

    /**
     * Before prepare there is nothing to pause, so the flag stops MyPreparedListener from starting
     * playback, and the paused state is still reported to the listener.
     */
    private void _pause() {
        TTVideoEngineLog.d("TTVideoEngine", "_pause");
        if (!this.mPrepared) {
            this.mPausedBeforePrepared = true;
            _updatePlaybackState(2);
            return;
        }
        if (this.mMediaPlayer != null) {
            TTVideoEngineLog.d("TTVideoEngine", "player will pause");
            this.mMediaPlayer.pause();
            _updatePlaybackState(2);
        }
    }

    private void _pauseByInterruption() {
        TTVideoEngineLog.d("TTVideoEngine", "_pause ");
        if (!this.mPrepared) {
            this.mPausedBeforePrepared = true;
            return;
        }
        if (this.mMediaPlayer != null) {
            TTVideoEngineLog.d("TTVideoEngine", "player will pause by interruption");
            this.mMediaPlayer.pause();
            this.mPlaybackState = 2;
        }
    }

    /**
     * mUserStopped is set in every listed state, so a late fetcher, DNS or player error is dropped
     * by _receivedError. ENGINE_STATE_ERROR has no case and leaves the flag alone. The player is
     * stopped only once prepared. The logger records watched time and stop only when playback was
     * not already stopped, so repeated stops log once.
     */
    private void _stop() {
        TTVideoEngineLog.d("TTVideoEngine", String.format("_stop, mState:%d", new Object[] { Integer.valueOf(this.mState) }));
        switch (this.mState) {
        case ENGINE_STATE_PLAYER_RUNNING:
            this.mUserStopped = true;
            break;
        case ENGINE_STATE_FETCHING_INFO:
            this.mUserStopped = true;
            if (this.mFetcher != null) {
                this.mFetcher.cancel();
            }
            break;
        case ENGINE_STATE_UNKNOWN:
            this.mUserStopped = true;
            break;
        case ENGINE_STATE_PARSING_DNS:
            this.mUserStopped = true;
            if (this.mDNSParser != null) {
                this.mDNSParser.cancel();
            }
            break;
        }
        if ((this.mMediaPlayer) != null && this.mPrepared) {
            this.mMediaPlayer.stop();
        }
        _addWatchedDuration(false);
        if ((this.mLogger != null) && (this.mPlaybackState != 0)) {
            this.mLogger.addWatchedDuration(this.mWatchedDuration);
            this.mLogger.stop();
        }
        _updatePlaybackState(0);
    }

    /**
     * Watched time is closed only at the first seek of a run, while mSeeking is false; further
     * seeks before _seekComplete clears the flag add nothing.
     */
    private void _seekTo(int msec, boolean manualSeek) {
        TTVideoEngineLog.d("TTVideoEngine", String.format("_seekTo:%d", new Object[] { Integer.valueOf(msec) }));
        if (this.mMediaPlayer != null) {
            if (!this.mSeeking) {
                _addWatchedDuration(false);
            }
            this.mSeeking = true;
            this.mMediaPlayer.seekTo(msec);
            this.mLogger.seekTo(msec, manualSeek);
            return;
        }
        _seekComplete(false);
    }

    /**
     * Before the player is running (states 0 and 1), the choice is only recorded and takes effect
     * at the next _parseIPAddress. In state 3 it triggers a live switch. During DNS parsing or
     * after an error the request is dropped.
     */
    private void _configResolution(Resolution resolution) {
        if ((this.mState == 0) || (this.mState == 1)) {
            this.lastResolution = resolution;
            this.currentResolution = resolution;
            this.mLogger.configResolution(resolution.toString(), resolution.toString());
        } else if (this.mState == 3) {
            _switchToResolution(resolution);
        }
    }

    /**
     * A fallback also rewrites currentResolution and logs it. Taking array positions as indexes, a
     * request at index 1 tries positions 0, 4, 3, 2 and then stops when the walk returns to 1.
     */
    private VideoInfo _videoInfoForResolution(Resolution resolution) {
        if (this.mVideoModel == null) {
            return null;
        }
        VideoInfo info = this.mVideoModel.getVideoInfo(resolution);
        Resolution allAvailableRes[] = {Resolution.Standard, Resolution.High, Resolution.SuperHigh, Resolution.ExtremelyHigh, Resolution.FourK};
        int origin_index = resolution.getIndex();
        // walk down through the lower resolutions, wrapping around, until one has info
        int offset_index = (origin_index + (allAvailableRes.length - 1)) % allAvailableRes.length;
        while ((offset_index != origin_index) && (info == null)) {
            Resolution r = allAvailableRes[offset_index];
            info = this.mVideoModel.getVideoInfo(r);
            if (info != null) {
                this.currentResolution = r;
                this.mLogger.configResolution(this.currentResolution.toString(), "");
                break;
            }
            offset_index = (offset_index + (allAvailableRes.length - 1)) % allAvailableRes.length;
        }
        return info;
    }

    /**
     * A DASH source on a non-OS player that is not paused switches bitrate in place with
     * switchStream, with no reparse. Otherwise the position is saved once, so rapid repeated
     * switches keep the first position, the player is paused, and the pipeline reruns from
     * _parseIPAddress. _playInternal then resets the reused player because mSwitchingResolution is
     * set.
     */
    private void _switchToResolution(Resolution resolution) {
        if (this.currentResolution == resolution) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("switch to the same resolution:%s, drop", new Object[] { resolution.toString() }));
            return;
        }
        this.lastResolution = this.currentResolution;
        this.currentResolution = resolution;
        TTVideoEngineLog.d("TTVideoEngine", String.format("will switch to resolution:%s, from resolution:%s", new Object[] { this.currentResolution.toString(), this.lastResolution.toString() }));
        this.mLogger.switchResolution(this.currentResolution.toString(), this.lastResolution.toString());
        if (this.mDashEnabled) {
            VideoInfo info = _videoInfoForResolution(this.currentResolution);
            // currentResolution and the switch log have already changed at this point even though
            // nothing is replayed.
            if (info == null)
            {
                return;
            }
            // The new resolution is not mpd, so DASH is turned off for this and later plays and
            // the normal reparse path below is taken.
            if ((TextUtils.isEmpty(info.mVType)) || (!info.mVType.equals("mpd"))) {
                this.mDashEnabled = false;
                this.mIsDashSource = false;
            } else if ((this.mMediaPlayer != null) && (!isSystemPlayer()) && (this.mPlaybackState != 2)) {
                this.mMediaPlayer.switchStream(info.mBitrate, 0);
                return;
            }
        }
        if (!this.mSwitchingResolution) {
            this.mSwitchingResolution = true;
            this.mLastPlaybackTime = _getPlayerTime();
        }
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.pause();
        }
        _parseIPAddress(this.mVideoModel);
    }

    /**
     * Every source-kind flag is cleared before _reset, so the setter that calls this starts from a
     * state where no source kind is active; mState ends at 0 whatever _stop saw.
     */
    private void _ShutdownOldSource()
    {
        this.mIsLocal = false;
        this.mIsDirectURL = false;
        this.mIsPreloaderItem = false;
        this.mIsPlayItem = false;
        this.mIsFeedInfo = false;
        _reset();
        this.mState = 0;
    }

    /**
     * Dispatches on the source kind: local, direct or descriptor sources play at once; preloader
     * and play items play their stored URLs; feed models start at _parseIPAddress; plain ids fetch
     * info first. Each path calls beginToPlay on the logger before any player work.
     */
    private void _prepareToPlay() {
        if (!this.mIsLocal && !this.mIsDirectURL && this.mPlayFd == null) {
            String url = null;
            if (this.mIsPreloaderItem) {
                url = this.mPreloaderItem.mUrl;
                boolean needFetch = false;
                long time = System.currentTimeMillis() / 1000L;
                // Example: mUrlTime = now − 2500 gives 2500 > 2400, so info is refetched. Playback
                // still starts on the preloader URL; FetcherListener only stores the model for
                // preloader items, which later lets _receivedError retry with the next URL.
                if ((this.mPreloaderItem.mUrlTime > 0L) && time - this.mPreloaderItem.mUrlTime > PLAY_URL_EXPIRE_TIME) {
                    needFetch = true;
                }
                Map logMap = new HashMap();
                logMap.put("expire", needFetch ? "1" : "0");
                logMap.put("url", this.mPreloaderItem.mUrl == null ? "" : this.mPreloaderItem.mUrl);
                if (needFetch) {
                    _fetchVideoInfo();
                }
                _logFirstURL(this.mPreloaderItem.mUrl);
                this.mLogger.beginToPlay(this.mPreloaderItem.mVideoID);
                this.mLogger.setPreloadInfo(logMap);
                this.mLogger.usePreload(1);
                _playInternal(url, null);
            } else if (this.mIsPlayItem) {
                this.mLogger.beginToPlay(this.mVideoID);
                _logFirstURL(this.mPlayItem.playURL);
                _playInternal(this.mPlayItem.playURL, null);
            } else if (this.mIsFeedInfo) {
                this.mLogger.beginToPlay(this.mVideoID);
                _parseIPAddress(this.mVideoModel);
            } else {
                this.mLogger.beginToPlay(this.mVideoID);
                _fetchVideoInfo();
            }
        } else {
            this.mLogger.beginToPlay(null);
            _logFirstURL(this.mIsLocal ? this.mLocalURL : this.mDirectURL);
            _playInternal(this.mIsLocal ? this.mLocalURL : this.mDirectURL, null);
        }
        this.mLogger.setTag(this.mTag);
    }

    /**
     * Playback that was stopped or ended in error is rebuilt with watched time reset to 0; any
     * other state just resumes. Fetched ids replay the last IP URL and Host header with no fetch
     * or DNS.
     */
    private void _replayOrResume() {
        if ((this.mPlaybackState == PLAYBACK_STATE_STOPPED) || (this.mPlaybackState == PLAYBACK_STATE_ERROR)) {
            this.mWatchedDuration = 0;
            if (this.mIsLocal || this.mIsDirectURL || this.mPlayFd != null) {
                this.mLogger.beginToPlay(null);
                _playInternal(this.mIsLocal ? this.mLocalURL : this.mDirectURL, null);
                return;
            } else if (this.mIsPreloaderItem) {
                boolean useExpiredURL = false;
                long time = System.currentTimeMillis() / 1000L;
                if ((this.mPreloaderItem.mUrlTime > 0L) && time - this.mPreloaderItem.mUrlTime > PLAY_URL_EXPIRE_TIME) {
                    useExpiredURL = true;
                }
                if (useExpiredURL) {
                    _fetchVideoInfo();
                }
                this.mLogger.beginToPlay(this.mPreloaderItem.mVideoID);
                this.mLogger.usePreload(1);
                _playInternal(this.mPreloaderItem.mUrl, null);
            } else if (this.mIsPlayItem) {
                this.mLogger.beginToPlay(this.mVideoID);
                _playInternal(this.mPlayItem.playURL, null);
            } else {
                this.mLogger.beginToPlay(this.mVideoID);
                _playVideo(this.currentHost, this.currentIPURL);
            }
        } else {
            _resumeVideo();
        }
    }

    /**
     * Enters ENGINE_STATE_FETCHING_INFO and builds the query for the data source. codec_type and
     * format_type are added only when H.265 or DASH is on, so their values are always "1" and
     * "mpd". A missing data source or a null API string sends error −9999 straight to the listener
     * without retry.
     */
    private void _fetchVideoInfo() {
        this.mState = ENGINE_STATE_FETCHING_INFO;
        // The URL walk restarts at index 0 for every resolution.
        this.urlIndexMap.put(Resolution.Standard, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.High, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.SuperHigh, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.ExtremelyHigh, Integer.valueOf(0));
        this.urlIndexMap.put(Resolution.FourK, Integer.valueOf(0));
        String apiString = null;
        if (this.mDataSource != null) {
            HashMap queries = new HashMap();
            if (this.mH265Enabled) {
                queries.put("codec_type", this.mH265Enabled ? "1" : "0");
            }
            String wifiName = _getWifiName(this.mContext);
            if (!TextUtils.isEmpty(wifiName)) {
                queries.put("wifi_identify", computeMD5(wifiName));
            }
            if (this.mDashEnabled) {
                queries.put("format_type", this.mDashEnabled ? "mpd" : "mp4");
            }
            // The plugin is loaded first so that config slot 14, sent as player_version, is filled
            // before it is read.
            MediaPlayerWrapper.tryLoadPlayerPlugin();
            queries.put("player_version", TTPlayerConfiger.getValue(14, ""));
            TTVideoEngineLog.d("TTVideoEngine", queries.toString());
            apiString = this.mDataSource.apiForFetcher(queries, this.mPlayAPIVersion);
        }
        // Kept so that a strategy-1 retry can report the failed API string through the route
        // listener.
        this.mAPIString = apiString;
        if (apiString == null) {
            Error error = new Error("kTTVideoErrorDomainFetchingInfo", -9999);
            _notifyError(error);
        } else {
            TTVideoEngineLog.d("TTVideoEngine", String.format("start to fetch video info:%s", new Object[] { apiString }));
            this.mFetcher = new VideoInfoFetcher(this.mNetClient);
            this.mFetcher.setPlayType(this.mPlayType);
            this.mFetcher.setListener(new FetcherListener(this));
            this.mFetcher.fetchInfo(apiString, this.mAuthorization);
        }
    }

    /**
     * Holds the engine weakly so that a pending fetch does not keep it alive; every callback
     * returns quietly once the engine is gone.
     */
    private static class FetcherListener implements VideoInfoFetcher.FetcherListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public FetcherListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onCompletion(VideoModel model, Error error) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            // The model is stored even when the fetch fails, so mVideoModel becomes null then,
            // which _receivedError's preloader branch uses to pick a refetch.
            engine.mVideoModel = model;
            if ((model == null) || (error != null)) {
                TTVideoEngineLog.d("TTVideoEngine", String.format("fetch info failed:%s", new Object[] { error.toString() }));
                engine._logFetchedFailed(error);
                engine._receivedError(error);
                return;
            }
            TTVideoEngineLog.d("TTVideoEngine", "fetch info success");
            engine._logFetchedVideoInfo(model);
            // DASH is enabled exactly when the server says the source is DASH, overriding
            // PLAYER_OPTION_ENABLE_DASH.
            engine.mIsDashSource = model.isDashSource();
            engine.mDashEnabled = engine.mIsDashSource;

            // Preloader items are already playing their own URL, so the model is only kept for
            // later retries.
            if (engine.mIsPreloaderItem) {
                return;
            }
            // A VideoInfoListener that returns true takes over: the engine stays in
            // ENGINE_STATE_FETCHING_INFO, and a later play() continues through _parseIPAddress
            // with the stored model.
            if ((engine.mVideoInfoListener == null) || (!engine.mVideoInfoListener.onFetchedVideoInfo(model))) {
                engine._parseIPAddress(model);
            }
        }

        @Override
        public void onRetry(Error error) {
            if (error == null) {
                return;
            }
            TTVideoEngineLog.d("TTVideoEngine", String.format("fetcher should retry, error:%s", new Object[] { error.toString() }));
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            engine.mLogger.needRetryToFetch(error);
        }

        @Override
        public void onStatusException(int status) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            TTVideoEngineLog.d("TTVideoEngine", String.format("video status exception:%d", new Object[] { Integer.valueOf(status) }));
            if (engine.mLogger != null) {
                engine.mLogger.movieFinish(status);
            }
            if (engine.mVideoEngineListener != null) {
                engine.mVideoEngineListener.onVideoStatusException(status);
            }
        }

        /**
         * Only logs: the message is recorded and the play is marked as user-cancelled.
         */
        @Override
        public void onLog(String msg) {
            TTVideoEngineLog.d("TTVideoEngine", "fetcher cancelled");
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            engine._logMessage(msg);
            engine._logUserCancelled();
        }
    }

    /**
     * Moves to the next URL of the current resolution. Once the index passes the end,
     * _parseIPAddress raises −9996: with two URLs, the index runs 0, 1, 2 and then errors.
     */
    private void _tryNextURL() {
        this.urlIndexMap.put(this.currentResolution, Integer.valueOf(this.urlIndexMap.get(this.currentResolution).intValue() + 1));
        _parseIPAddress(this.mVideoModel);
    }

    /**
     * Picks the URL at urlIndexMap's index for the current resolution, falling back across
     * resolutions when it has none. It records the URL with an empty IP in urlIPMap, updates the
     * logged URL list, and starts DNS. No URLs gives error −9997; an index past the list gives
     * −9996; both go to _receivedError.
     */
    private void _parseIPAddress(VideoModel model) {
        if (model == null) {
            Error error = new Error("kTTVideoErrorDomainFetchingInfo", -9997);
            _receivedError(error);
            return;
        }
        String[] urls = model.allVideoURLs(this.currentResolution);
        Resolution r_backup = this.currentResolution;
        Resolution allAvailableRes[] = { Resolution.Standard, Resolution.High, Resolution.SuperHigh, Resolution.ExtremelyHigh, Resolution.FourK};
        int origin_index = r_backup.getIndex();
        // fall back to the next lower resolution, wrapping around, until one has urls
        int offset_index = (origin_index + (allAvailableRes.length - 1)) % allAvailableRes.length;
        while ((offset_index != origin_index) && (urls == null || urls.length == 0)) {
            Resolution r = allAvailableRes[offset_index];
            urls = model.allVideoURLs(r);
            if (urls != null && urls.length != 0) {
                this.currentResolution = r;
                this.mLogger.configResolution(currentResolution.toString(), "");
                break;
            }
            offset_index = (offset_index + (allAvailableRes.length - 1)) % allAvailableRes.length;
        }
        String codec = model.getCodec();
        // The model's codec decides H.265, overriding PLAYER_OPTION_ENABLE_H265; _playInternal and
        // _receivedError read the result.
        this.mH265Enabled = (!TextUtils.isEmpty(codec)) && (codec.equals("h265"));
        this.currentVideoInfo = model.getVideoInfo(this.currentResolution);
        int urlIndex = this.urlIndexMap.get(this.currentResolution).intValue();
        Error error = null;
        if ((urls == null) || (urls.length == 0)) {
            error = new Error("kTTVideoErrorDomainFetchingInfo", -9997);
        } else if (urls.length <= urlIndex) {
            error = new Error("kTTVideoErrorDomainFetchingInfo", -9996);
        }
        if (error != null) {
            _receivedError(error);
            return;
        }

        TTVideoEngineLog.d("TTVideoEngine", String.format("current resolution:%s, urls:%s, index:%d", this.currentResolution.toString(), TextUtils.join(",", urls), urlIndex));
        this.mPlayerCache = model.getPreloadInterval(this.currentResolution);
        this.currentHostnameURL = urls[urlIndex];
        this.mURLs = urls;
        this.urlIPMap.put(this.currentHostnameURL, "");
        _updateVU();
        _parseDNS(this.currentHostnameURL);
    }

    /**
     * Enters ENGINE_STATE_PARSING_DNS. After any error in this play (mErrorCount non-zero), the
     * parser is told to reparse. The cache settings apply only when set. A malformed URL throws
     * inside the try and is swallowed, leaving the engine in ENGINE_STATE_PARSING_DNS.
     */
    private void _parseDNS(String hostnameURL) {
        TTVideoEngineLog.d("TTVideoEngine", String.format("hostnameURL:%s", new Object[] { hostnameURL }));
        this.mState = ENGINE_STATE_PARSING_DNS;
        try {
            URL url = new URL(hostnameURL);
            this.mDNSParser = new DNSParser(this.mContext, url.getHost(), this.mNetClient);
            this.mDNSParser.setCompletionListener(new DNSCompletionListenerImp(this));
            if (this.mErrorCount != 0) {
                this.mDNSParser.setForceReparse();
            }
            this.mDNSParser.setIsUseDNSCache(this.mUseDNSCache);
            if (this.mDNSExpiredTime > 0) {
                this.mDNSParser.setDNSExpiredTimeInMS(this.mDNSExpiredTime);
            }
            this.mDNSParser.start();
        } catch (Exception e) {
        }
    }

    /**
     * Holds the engine weakly. A final failure logs an HTTP-DNS failure for the main URL only when
     * the index is 0, then goes through _receivedError; onRetry only logs.
     */
    private static class DNSCompletionListenerImp implements DNSCompletionListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public DNSCompletionListenerImp(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onCompletion(String ip, Error error) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }

            if (error == null) {
                engine._parseDNSComplete(ip);
            } else {
                TTVideoEngineLog.d("TTVideoEngine", String.format("dns failed:%s", new Object[] { error.toString() }));
                if (engine.urlIndexMap.get(engine.currentResolution) == 0) {
                    engine.mLogger.mainURLHTTPDNSFailed(error);
                }
                engine._receivedError(error);
            }
        }

        @Override
        public void onRetry(Error error) {
            if (error == null) {
                return;
            }
            TTVideoEngineLog.d("TTVideoEngine", String.format("fetcher should retry, error:%s", new Object[] { error.toString() }));
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            if (engine.urlIndexMap.get(engine.currentResolution) == 0) {
                engine.mLogger.mainURLLocalDNSFailed(error);
            }
            engine.mLogger.firstDNSFailed(error);
        }

        @Override
        public void onCancelled() {
            TTVideoEngineLog.d("TTVideoEngine", "dns cancelled");
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            engine._logUserCancelled();
        }
    }

    /**
     * The host string is used as a regular expression in replaceFirst, so its dots match any
     * character; the first match, normally the host after the scheme, becomes the IP. The map
     * entry created in _parseIPAddress gets its IP, and the first URL and IP are logged once per
     * source.
     */
    private void _parseDNSComplete(String ip) {
        String host = Uri.parse(this.currentHostnameURL).getHost();
        String url = this.currentHostnameURL.replaceFirst(host, ip);
        TTVideoEngineLog.d("TTVideoEngine", String.format("dns success, host:%s, ip:%s", new Object[] { host, ip }));
        this.urlIPMap.put(this.currentHostnameURL, ip);
        _updateVU();
        _logFirstURL(this.currentHostnameURL);
        _logFirstIP(ip);
        _playVideo(host, url);
    }

    /**
     * The hostname goes into a "host" header, its value prefixed by one space, while the URL
     * carries the IP. currentHost and currentIPURL are kept so that _retry and _replayOrResume can
     * replay without DNS.
     */
    private void _playVideo(String host, String url) {
        TTVideoEngineLog.d("TTVideoEngine", String.format("start to play video, host:%s, ip:%s", new Object[] { host, url }));
        this.currentIPURL = url;
        this.currentHost = host;
        String hostValue = String.format(" %s", new Object[] { host });
        HashMap headerMap = new HashMap();
        headerMap.put(HEADER_IS_HOST, hostValue);
        _playInternal(url, headerMap);
    }

    /**
     * Builds or reuses the player, applies every stored option, cache file, decryption key, data
     * source and start position, then calls prepareAsync or resumes. Any failure after the player
     * exists goes through _receivedError; only a failed creation notifies the listener directly.
     * mState becomes ENGINE_STATE_PLAYER_RUNNING only when no step returned early.
     */
    private void _playInternal(String videoPath, HashMap<String, String> headerMap) {
        // Wrapper types 0, 3 and 4 (OS and both lite types) are released and recreated on every
        // call; only types 1 and 2 are reused.
        if ((this.mMediaPlayer != null) && ((this.mMediaPlayer.getPlayerType() == 0) || (this.mMediaPlayer.getPlayerType() == 3) || (this.mMediaPlayer.getPlayerType() == 4))) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        if (this.mMediaPlayer == null) {
            // Creation failure is not retried: error −9993 goes straight to the listener.
            this.mMediaPlayer = MediaPlayerWrapper.create(this.mContext, this.mPlayerDegradeMode);
            if (this.mMediaPlayer == null) {
                Error error = new Error("kTTVideoErrorDomainVideoOwnPlayer", -9993, "create player failed");
                _notifyError(error);
                return;
            }
            if (((MediaPlayerWrapper)this.mMediaPlayer).hasException() && this.mLogger != null) {
                this.mLogger.logPluginException(((MediaPlayerWrapper)this.mMediaPlayer).getExceptionStr());
            }
            // DASH and H.265 need a non-lite own player. Reporting through _receivedError lets it
            // clear both flags and refetch with strategy 1, so the next attempt asks for a plain
            // source.
            if (((this.mDashEnabled) || (this.mH265Enabled)) && (this.mMediaPlayer != null) && (this.mMediaPlayer.isOSPlayer())) {
                Error error = new Error("kTTVideoErrorDomainVideoOwnPlayer", -9993, "create own player failed");
                _receivedError(error);
                return;
            }
            if (((this.mDashEnabled) || (this.mH265Enabled)) && (this.mMediaPlayer != null) && ((this.mMediaPlayer.getPlayerType() == 3) || (this.mMediaPlayer.getPlayerType() == 4))) {
                Error error = new Error("kTTVideoErrorDomainVideoOwnPlayer", -9989, "create own plugin player failed");
                _receivedError(error);
                return;
            }
            switch (this.mMediaPlayer.getPlayerType()) {
            case 0:
                this.mPlayerType = PLAYER_TYPE_OS;
                break;
            case 1:
                this.mPlayerType = PLAYER_TYPE_OWN;
                break;
            case 2:
                this.mPlayerType = PLAYER_TYPE_IP;
                break;
            case 3:
                this.mPlayerType = PLAYER_TYPE_OWN_LITE;
                break;
            case 4:
                this.mPlayerType = PLAYER_TYPE_IP_LITE;
                break;
            }
            // The order of the calls below does not matter to this code; each stored option is
            // replayed so that the new player matches what setIntOption and the setters recorded.
            if (this.mCacheFileEnable == 1) {
                this.mMediaPlayer.setIntOption(14, 1);
            }
            this.mLogger.useCacheFile(this.mCacheFileEnable);
            this.mMediaPlayer.setIntOption(133, this.mDisableAccurateStart);
            this.mMediaPlayer.setIntOption(86, this.mBufferDataSeconds);
            this.mMediaPlayer.setIntOption(81, this.mBufferTimeout);
            this.mMediaPlayer.setIntOption(9, this.mNetworkTimeout * PLAYER_TIME_BASE);
            this.mMediaPlayer.setIntOption(67, this.mDecoderType);
            if (this.mDashEnabled) {
                this.mMediaPlayer.setIntOption(132, 1);
            }
            this.mLogger.decoderType(this.mDecoderType);
            if ((this.mPlayerCache != 0) && (this.mCacheControlEnabled)) {
                this.mMediaPlayer.setIntOption(24, this.mPlayerCache);
            }
            if (this.mVolume >= 0.0F) {
                _setPlayerVolume(this.mVolume, this.mVolume);
            }
            if ((this.mPlaybackParams != null) && (!isSystemPlayer())) {
                this.mMediaPlayer.setPlaybackParams(this.mPlaybackParams);
                this.mLogger.setPlaybackParams(this.mPlaybackParams);
            }
            this.mMediaPlayer.setIntOption(83, this.mTestAction);
            this.mMediaPlayer.setIntOption(37, this.mEnhancementType);
            this.mMediaPlayer.setIntOption(38, this.mScaleType);
            this.mMediaPlayer.setIntOption(36, this.mLayoutType);
            this.mMediaPlayer.setIntOption(56, this.mRenderType);
            this.mMediaPlayer.setIntOption(59, this.mHardwareDecodeEnable);
            this.mLogger.useHardwareDecode(this.mHardwareDecodeEnable);
            if (!TextUtils.isEmpty(this.mDecryptionKey)) {
                this.mMediaPlayer.setStringOption(64, this.mDecryptionKey);
            }
            // Each listener holds the engine weakly, so the player's callbacks do not keep the
            // engine alive.
            this.mMediaPlayer.setOnPreparedListener(new MyPreparedListener(this));
            this.mMediaPlayer.setOnBufferingUpdateListener(new MyBufferingUpdateListener(this));
            this.mMediaPlayer.setOnCompletionListener(new MyCompletionListener(this));
            this.mMediaPlayer.setOnErrorListener(new MyErrorListener(this));
            this.mMediaPlayer.setOnSeekCompleteListener(new MySeekCompletionListener(this));
            this.mMediaPlayer.setOnInfoListener(new MyInfoListener(this));
            this.mMediaPlayer.setOnVideoSizeChangedListener(new MyOnVideoSizeChangedListener(this));

            if (this.mSurfaceHolder != null) {
                this.mMediaPlayer.setDisplay(this.mSurfaceHolder);
            }
            if (this.mSurface != null) {
                this.mMediaPlayer.setSurface(this.mSurface);
            }
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            _setPlayerMute(this.mIsMute);
            // A new player always starts unprepared, which sends the code below to prepareAsync.
            this.mPrepared = false;
        } else if ((this.mError != null) || (this.mSwitchingResolution)) {
            TTVideoEngineLog.d("TTVideoEngine", "mediaPlayer reset");
            this.mMediaPlayer.reset();
            if (this.mSurfaceHolder != null) {
                this.mMediaPlayer.setDisplay(this.mSurfaceHolder);
            }
            if (this.mSurface != null) {
                this.mMediaPlayer.setSurface(this.mSurface);
            }
            this.mPrepared = false;
            this.mError = null;
        }
        // The cache file is configured only before prepare and never for wrapper type 0. A
        // preloader item reuses the item's own key and path with option 18 set to 20. The external
        // cache needs both the cache-file and external-dir options, plus a path and key, and is
        // registered with VideoCacheManager.
        if ((!this.mPrepared) && ((this.mMediaPlayer.getPlayerType() == 1) || (this.mMediaPlayer.getPlayerType() == 2) || (this.mMediaPlayer.getPlayerType() == 3) || (this.mMediaPlayer.getPlayerType() == 4))) {
            if ((this.mIsPreloaderItem) && (this.mPreloaderItem != null)) {
                this.mMediaPlayer.setIntOption(14, 1);
                this.mMediaPlayer.setStringOption(17, this.mPreloaderItem.mFileKey);
                this.mMediaPlayer.setCacheFile(this.mPreloaderItem.mFilePath, 1);
                this.mMediaPlayer.setIntOption(18, 20);
            } else if ((this.mCacheFileEnable == 1) && (this.mUseExternalDir == 1)) {
                String filePath = getFilePath();
                String fileKey = getMediaFileKey();
                if ((filePath != null) && (fileKey != null)) {
                    this.mMediaPlayer.setIntOption(14, 1);
                    this.mMediaPlayer.setStringOption(17, fileKey);
                    this.mMediaPlayer.setCacheFile(filePath, 1);
                    this.mMediaPlayer.setIntOption(19, this.mMaxFileCacheSize);
                    VideoCacheManager.getInstance().addCacheInfo(fileKey, filePath);
                }
                this.mLogger.externalCacheInfo(this.mCacheFileEnable, this.mCacheDir, filePath, fileKey);
            }
        }
        // DASH stays on only if the current resolution's info is mpd, in which case its bitrate
        // goes to option 130; otherwise DASH is turned off for this and later plays.
        if (this.mDashEnabled) {
            VideoInfo info = _videoInfoForResolution(this.currentResolution);
            if ((info == null) || (TextUtils.isEmpty(info.mVType)) || (!info.mVType.equals("mpd"))) {
                this.mDashEnabled = false;
                this.mIsDashSource = false;
            } else {
                this.mMediaPlayer.setIntOption(130, info.mBitrate);
            }
        }
        // DASH takes its key token from the model. The non-DASH path uses mSpadea when set,
        // otherwise the current info's token when that info is encrypted. A token that yields no
        // key raises −9988, which _receivedError never retries.
        if (this.mDashEnabled) {
            String spadea = null;
            if (this.mVideoModel != null) {
                spadea = this.mVideoModel.getSpadea();
            }
            if (!TextUtils.isEmpty(spadea)) {
                byte[] drmtoken = TTHelper.base64DecodeToBytes(spadea);
                String decodeKey = null;
                String errorDesc = "encryption null";
                try {
                    decodeKey = JniUtils.getEncryptionKeyWithCheck(drmtoken);
                } catch (Throwable e) {
                    errorDesc = e.toString();
                }
                if (decodeKey == null) {
                    Error error = new Error(this.mMediaPlayer.isOSPlayer() ? "kTTVideoErrorDomainVideoOSPlayer" : "kTTVideoErrorDomainVideoOwnPlayer", -9988, -1, errorDesc);
                    _receivedError(error);
                    return;
                }
                this.mMediaPlayer.setStringOption(64, decodeKey);
            }
        } else if (((this.currentVideoInfo != null) && (this.currentVideoInfo.mEncrypt) && (!TextUtils.isEmpty(this.currentVideoInfo.mSpadea))) || (!TextUtils.isEmpty(this.mSpadea))) {
            byte[] drmtoken = TTHelper.base64DecodeToBytes(TextUtils.isEmpty(this.mSpadea) ? this.currentVideoInfo.mSpadea : this.mSpadea);
            String decodeKey = null;
            String errorDesc = "encryption null";
            try {
                decodeKey = JniUtils.getEncryptionKeyWithCheck(drmtoken);
            } catch (Throwable e) {
                errorDesc = e.toString();
            }
            if (decodeKey == null) {
                Error error = new Error(this.mMediaPlayer.isOSPlayer() ? "kTTVideoErrorDomainVideoOSPlayer" : "kTTVideoErrorDomainVideoOwnPlayer", -9988, -1, errorDesc);
                _receivedError(error);
                return;
            }
            this.mMediaPlayer.setStringOption(64, decodeKey);
        }
        // A failing setDataSource raises −9992, which goes through the normal retry path.
        try {
            TTVideoEngineLog.d("TTVideoEngine", "set screen on");
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            this.mMediaPlayer.setLooping(this.mLooping);
            if (this.mPlayFd != null) {
                this.mMediaPlayer.setDataSource(this.mPlayFd, mPipeOffset, mPipeLength);
            } else {
                this.mMediaPlayer.setDataSource(this.mContext, Uri.parse(videoPath), headerMap);
            }
        } catch (Throwable e) {
            Error error = new Error(this.mMediaPlayer.isOSPlayer() ? "kTTVideoErrorDomainVideoOSPlayer" : "kTTVideoErrorDomainVideoOwnPlayer", -9992);
            _receivedError(error);
            return;
        }
        if (this.mIsDirectURL) {
            List vuArray = new ArrayList();
            HashMap vuItem = new HashMap();
            vuItem.put("url", this.mDirectURL);
            if (this.mGroupID != null) {
                vuItem.put("gid", this.mGroupID);
            }
            vuArray.add(vuItem);
            this.mLogger.setVUArray(vuArray);
        }
        // The start time reaches non-OS players as option 100; the OS player seeks to it in
        // _renderStart instead.
        if ((this.mStartTime != 0) && (!isSystemPlayer())) {
            this.mMediaPlayer.setIntOption(100, this.mStartTime);
        }
        // Runs after the start-time option, so during a switch or retry the saved position
        // overrides it.
        if ((this.mSwitchingResolution) || (this.mRetrying)) {
            this.mMediaPlayer.setIntOption(100, this.mLastPlaybackTime);
        }
        // An already prepared player, reached only through the reuse path without a reset, resumes
        // instead of preparing again.
        if (!this.mPrepared) {
            try {
                this.mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                Error error = new Error(this.mMediaPlayer.isOSPlayer() ? "kTTVideoErrorDomainVideoOSPlayer" : "kTTVideoErrorDomainVideoOwnPlayer", -9992);
                _receivedError(error);
                return;
            }
            if (this.mLogger != null) {
                this.mLogger.prepareStart();
            }
            if (this.mVideoEngineListener != null) {
                this.mVideoEngineListener.onPrepare(this);
            }
        } else {
            _resumeVideo();
        }
        this.mState = ENGINE_STATE_PLAYER_RUNNING;
    }

    /**
     * A prepared player starts. When option 62 reads 0 and playback was stopped, this is treated
     * as a new render start, which also performs the start-time and retry seeks; otherwise it just
     * reports playing. An unprepared player clears mPausedBeforePrepared so that
     * MyPreparedListener can start it.
     */
    private void _resumeVideo() {
        TTVideoEngineLog.d("TTVideoEngine", "resumed video");
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.setScreenOnWhilePlaying(true);
            if (this.mPrepared) {
                this.mMediaPlayer.start();
                int status = this.mMediaPlayer.getIntOption(62, -100);
                if ((status == 0) && (this.mPlaybackState == PLAYBACK_STATE_STOPPED)) {
                    _renderStart();
                } else {
                    _updatePlaybackState(1);
                }
            } else {
                this.mPausedBeforePrepared = false;
            }
        }
    }

    /**
     * An error after a user stop is dropped and the state returns to 0. Otherwise it counts the
     * error, stops at the limits, and picks a retry strategy from the error and then from a fixed
     * order of overrides in which later ones win: H.265/DASH on a player that cannot run them → 1,
     * second error → 1, local or direct → 3, play item → 1, preloader → 2 with a model or 1
     * without.
     */
    private void _receivedError(Error error) {
        if (this.mUserStopped) {
            this.mState = 0;
            return;
        }
        int time = _getPlayerTime();
        // Only the first error of a retry run saves the position; later errors keep it. A pending
        // start time is used and cleared, so it is not applied twice.
        if (!this.mRetrying) {
            if (this.mStartTime != 0) {
                this.mLastPlaybackTime = this.mStartTime;
                this.mStartTime = 0;
            } else {
                this.mLastPlaybackTime = time;
            }
        }
        this.mErrorCount++;
        this.mAccumulatedErrorCount++;
        this.mState = ENGINE_STATE_ERROR;
        TTVideoEngineLog.d("TTVideoEngine", String.format("videoEngine failed:%s", new Object[] { error.toString() }));
        // −9988 (no decryption key) and −9990 are reported at once without retry.
        if (error.code == -9988) {
            TTVideoEngineLog.d("TTVideoEngine", "decode encryptionkey error, not need to retry");
            _notifyError(error);
            return;
        }
        if (error.code == -9990) {
            TTVideoEngineLog.d("TTVideoEngine", "invalid request, no need to retry");
            _notifyError(error);
            return;
        }
        // Example: the third consecutive error reaches MAX_ERROR_COUNT and is reported. The
        // accumulated count below catches sessions that keep recovering and failing again.
        if ((this.mErrorCount >= MAX_ERROR_COUNT)) {
            TTVideoEngineLog.d("TTVideoEngine", "videoEngine retry failed");
            this.mLogger.tryErrCount(this.mErrorCount);
            _notifyError(error);
            return;
        }
        if (this.mAccumulatedErrorCount >= PLAYER_MAX_ACCUMULATED_COUNT) {
            TTVideoEngineLog.d("TTVideoEngine", "videoEngine retry failed:reach maxAccumulatedErrorCount");
            this.mLogger.accuErrCount(this.mAccumulatedErrorCount);
            _notifyError(error);
            return;
        }
        this.mRetrying = true;
        // strategy: 0 give up, 1 refetch info, 2 try next url, 3 replay the same source
        int strategy = error.getRetryStrategy();
        if (((this.mH265Enabled) || (this.mDashEnabled)) && (this.mMediaPlayer != null) && ((this.mMediaPlayer.isOSPlayer()) || (this.mMediaPlayer.getPlayerType() == 3) || (this.mMediaPlayer.getPlayerType() == 4))) {
            this.mH265Enabled = false;
            this.mDashEnabled = false;
            strategy = 1;
        }
        // The second consecutive error always refetches info, whatever strategy the error
        // suggested.
        if (this.mErrorCount == 2) {
            strategy = 1;
        }
        if ((this.mIsLocal) || (this.mIsDirectURL)) {
            strategy = 3;
        }
        if (this.mIsPlayItem) {
            this.mIsPlayItem = false;
            strategy = 1;
        }
        TTVideoEngineLog.d("TTVideoEngine", String.format("retry strategy:%d", new Object[] { Integer.valueOf(strategy) }));
        if (strategy != 0) {
            this.mLogger.movieShouldRetry(error, strategy);
        }
        // A CDN failure of the main URL is logged only for non-DNS errors with strategy 2 at index
        // 0.
        if ((!error.domain.equals("kTTVideoErrorDomainHTTPDNS")) && (!error.domain.equals("kTTVideoErrorDomainLocalDNS")) && (strategy == 2)) {
            int urlIndex = this.urlIndexMap.get(this.currentResolution).intValue();
            if (urlIndex == 0) {
                this.mLogger.mainURLCDNFailed(error, this.currentHostnameURL);
            }
        }
        if ((strategy == 3) && (!this.mIsLocal)) {
            this.mLogger.playerDidFailed(error, this.mIsDirectURL ? this.mDirectURL : this.currentHostnameURL);
        }
        // A pending fetch is cancelled before a refetch is started, and the preloader flag is
        // cleared so later errors take the normal path.
        if (this.mIsPreloaderItem) {
            if (this.mVideoModel != null) {
                strategy = 2;
            } else {
                if (this.mFetcher != null) {
                    this.mFetcher.cancel();
                }
                strategy = 1;
            }
            this.mIsPreloaderItem = false;
        }
        if (strategy == 1) {
            _notifyRouteFailed(error, this.mAPIString);
        }
        _retry(strategy, error);
    }

    /**
     * Strategy 3 replays the saved IP URL and Host for fetched sources, or the stored URL for
     * local and direct ones, without fetch or DNS. Any value outside 0–3 does nothing.
     */
    private void _retry(int strategy, Error error) {
        switch (strategy) {
        case 0:
            _notifyError(error);
            break;
        case 1:
            _fetchVideoInfo();
            break;
        case 2:
            _tryNextURL();
            break;
        case 3:
            if ((this.mIsLocal) || (this.mIsDirectURL)) {
                _playInternal(this.mIsLocal ? this.mLocalURL : this.mDirectURL, null);
            } else {
                _playVideo(this.currentHost, this.currentIPURL);
            }
            break;
        }
    }

    /**
     * Watched time is flushed only when non-zero. Both error counters are reset, so the next
     * play() counts errors from zero.
     */
    private void _notifyError(Error error) {
        if (this.mWatchedDuration != 0) {
            this.mLogger.addWatchedDuration(this.mWatchedDuration);
        }
        this.mLogger.movieFinish(error);
        this.mStarted = false;
        if (this.mVideoEngineListener != null) {
            this.mVideoEngineListener.onError(error);
        }
        this.mErrorCount = 0;
        this.mAccumulatedErrorCount = 0;
    }

    /**
     * The player's new position opens a watched segment. The first-frame log is written only for
     * seeks started through _seekTo. The switch flag is cleared here for OS players. The seek
     * listener is one-shot.
     */
    private void _seekComplete(boolean userSeek) {
        TTVideoEngineLog.d("TTVideoEngine", "seek complete");
        if (this.mMediaPlayer != null) {
            this.mBeginPlayerTime = this.mMediaPlayer.getCurrentPosition();
        }
        if (this.mSeeking) {
            this.mSeeking = false;
            this.mLogger.showedOneFrame();
        }
        if (this.mSwitchingResolution) {
            this.mSwitchingResolution = false;
        }
        if (this.mSeekCompletionListener != null) {
            this.mSeekCompletionListener.onCompletion(userSeek);
            this.mSeekCompletionListener = null;
        }
    }

    private int _getPlayerTime() {
        if (this.mMediaPlayer == null) {
            return 0;
        } else {
            return this.mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Reports playing and playable, opens a watched segment, and copies timing and host figures
     * from player options into the logger. For switches and retries, the saved position is applied
     * by seeking on the OS player only, because other players took it as option 100 in
     * _playInternal. The error count restarts, since rendering counts as success.
     */
    private void _renderStart() {
        TTVideoEngineLog.d("TTVideoEngine", "start to render");
        _updatePlaybackState(1);
        _updateLoadState(1, -1);
        if (this.mMediaPlayer != null) {
            this.mBeginPlayerTime = this.mMediaPlayer.getCurrentPosition();
        }

        if (this.mMediaPlayer != null) {
            this.mLogger.setDNSParseTime(this.mMediaPlayer.getLongOption(68, 0));
            this.mLogger.setTranConnectTime(this.mMediaPlayer.getLongOption(69, 0));
            this.mLogger.setTranFirstPacketTime(this.mMediaPlayer.getLongOption(70, 0));
            this.mLogger.setReceiveFirstVideoFrameTime(this.mMediaPlayer.getLongOption(75, 0));
            this.mLogger.setReceiveFirstAudioFrameTime((this.mMediaPlayer.getLongOption(76, 0)));
            this.mLogger.setDecodeFirstVideoFrameTime(this.mMediaPlayer.getLongOption(77, 0));
            this.mLogger.setDecodeFirstAudioFrameTime(this.mMediaPlayer.getLongOption(78, 0));
            this.mLogger.setPlayerHostAddr(this.mMediaPlayer.getStringOption(71));
        }
        if ((this.mSwitchingResolution) || (this.mRetrying)) {
            if ((this.mLastPlaybackTime != 0) && (isSystemPlayer())) {
                _seekTo(this.mLastPlaybackTime, this.mSwitchingResolution);
            }
            this.mRetrying = false;
        }
        if ((this.mStartTime != 0) && (isSystemPlayer())) {
            _seekTo(this.mStartTime, this.mSwitchingResolution);
        }
        this.mStartTime = 0;
        // Non-OS players finish a switch here; the OS player finishes it when its seek completes
        // in _seekComplete.
        if ((this.mSwitchingResolution) && (!isSystemPlayer())) {
            this.mSwitchingResolution = false;
        }
        this.mErrorCount = 0;
        if (this.mVideoEngineListener != null) {
            this.mVideoEngineListener.onRenderStart(this);
        }
    }

    /**
     * The time is stamped so that _bufferEnd can add the stall length to the logger; the type
     * stays available through getBufferingType until buffering ends.
     */
    private void _bufferStart(int bufferType) {
        TTVideoEngineLog.d("TTVideoEngine", "buffering start");
        this.mBufferingStartT = System.currentTimeMillis();
        this.mBufferingType = bufferType;
        this._updateLoadState(2, bufferType);
    }

    private void _bufferEnd(int bufferType) {
        TTVideoEngineLog.d("TTVideoEngine", "buffering end");
        long bufferEndT = System.currentTimeMillis();
        // Time is added only when a start was stamped and the clock did not go backwards; for
        // example, a start of 1000 and an end of 1800 add 800 ms.
        if ((this.mBufferingStartT > 0L) && (bufferEndT >= this.mBufferingStartT)) {
            this.mLogger.accuBuffingTime(bufferEndT - this.mBufferingStartT);
            this.mBufferingStartT = 0L;
        }
        this.mBufferingType = -1;
        this._updateLoadState(1, bufferType);
    }

    /**
     * Stream changes are ignored until the player is prepared and both playback and load states
     * are non-zero.
     */
    private void _streamChanged(int stream) {
        TTVideoEngineLog.d("TTVideoEngine", String.format("stream %d changed", new Object[] { Integer.valueOf(stream) }));
        if ((!this.mPrepared) || (this.mPlaybackState == 0) || (this.mLoadState == 0)) {
            return;
        }
        if (this.mVideoEngineListener != null) {
            this.mVideoEngineListener.onStreamChanged(this, stream);
        }
    }

    /**
     * Repeated states are ignored. The first move to playing calls _validateVideo, which returns
     * true on every path, then logs the first frame once per source until _reset clears the flag.
     */
    private void _updatePlaybackState(int state) {
        if (this.mPlaybackState != state) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("playback state changed, prev:%d, current:%d", new Object[] { Integer.valueOf(this.mPlaybackState), Integer.valueOf(state) }));
            if ((state == 1) && (!this.mHasFirstFrameShown)) {
                if (!_validateVideo()) {
                    return;
                }
                this.mHasFirstFrameShown = true;
                this.mLogger.showedOneFrame();
            }
            this.mPlaybackState = state;
            if (this.mVideoEngineListener != null) {
                this.mVideoEngineListener.onPlaybackStateChanged(this, this.mPlaybackState);
            }
        }
    }

    /**
     * A stall is logged only after the first frame and outside a seek, so seeking and startup
     * buffering are not counted as stalls.
     */
    private void _updateLoadState(int state, int bufferType) {
        if (this.mLoadState != state) {
            TTVideoEngineLog.d("TTVideoEngine", String.format("load state changed, prev:%d, current:%d", new Object[] { Integer.valueOf(this.mLoadState), Integer.valueOf(state) }));
            if ((state == 2) && (this.mHasFirstFrameShown) && (!this.mSeeking)) {
                this.mLogger.movieStalled(bufferType);
            }
            this.mLoadState = state;
            if (this.mVideoEngineListener != null) {
                this.mVideoEngineListener.onLoadStateChanged(this, this.mLoadState);
            }
        }
    }

    /**
     * Builds one log entry per URL tried so far for the current resolution, indexes 0 up to the
     * current index and capped by the list length: index 1 with three URLs gives two entries. Each
     * entry carries the URL, its IP ("" until resolved) and, when a DNS parser exists, a label
     * chosen by parser type; types other than 0–2 leave an empty label.
     */
    private void _updateVU() {
        List vuArray = new ArrayList();
        for (int i = 0; (i <= this.urlIndexMap.get(this.currentResolution).intValue()) && (i < this.mURLs.length); i++) {
            HashMap vuItem = new HashMap();
            String url = this.mURLs[i];
            vuItem.put("url", url);
            vuItem.put("ip", this.urlIPMap.get(url));
            if (this.mDNSParser != null) {
                String dns = "";
                switch (this.mDNSParser.getType()) {
                case 0:
                    dns = "local";
                    break;
                case 1:
                    dns = "HTTP 203.107.1.4";
                    break;
                case 2:
                    dns = "TTNET_HTTP 203.107.1.4";
                }
                vuItem.put("dns", dns);
            }
            vuArray.add(vuItem);
        }
        this.mLogger.setVUArray(vuArray);
    }

    /**
     * Sizes are keyed by definition from the dynamic list when it is non-empty, else from the
     * plain list. Without any list nothing is logged; the caller continues either way.
     */
    private void _logFetchedVideoInfo(VideoModel model) {
        List videoList = null;
        Map sizeInfo = new HashMap();
        if ((model.videoRef.mVideoList != null) && (model.videoRef.mVideoList.size() > 0)) {
            videoList = model.videoRef.mVideoList;
        }
        if ((model.videoRef.mDynamicVideoList != null) && (model.videoRef.mDynamicVideoList.size() > 0)) {
            videoList = model.videoRef.mDynamicVideoList;
        }
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = (VideoInfo)videoList.get(i);
            if (!TextUtils.isEmpty(info.mDefinition)) {
                sizeInfo.put(info.mDefinition, Long.valueOf(info.mSize));
            }
        }
        Map fetchInfo = new HashMap();
        fetchInfo.put("duration", model.videoRef.mVideoDuration);
        fetchInfo.put("size", sizeInfo);
        fetchInfo.put("codec", model.getCodec());
        fetchInfo.put("vtype", model.getVType());
        this.mLogger.fetchInfoComplete(fetchInfo, null);
    }

    private void _logFetchedFailed(Error error) {
        this.mLogger.fetchInfoComplete(null, error);
    }

    private void _notifyRouteFailed(Error error, String apiString) {
        if (this.mVideoRouteListener == null) {
            return;
        }
        this.mVideoRouteListener.onFailed(error, apiString);
    }

    private void _logMessage(String msg) {
        this.mLogger.logMessage(msg);
    }

    private void _logUserCancelled() {
        this.mLogger.userCancelled();
    }

    /**
     * Logs only the first URL and IP of a source; the setters set both flags back to true when the
     * source changes.
     */
    private void _logFirstURL(String msg) {
        if (this.mFirstURL) {
            this.mFirstURL = false;
            this.mLogger.setInitialURL(msg);
        }
    }

    private void _logFirstIP(String msg) {
        if (this.mFirstIP) {
            this.mFirstIP = false;
            this.mLogger.setInitialIP(msg);
        }
    }

    /**
     * Only checked when the model's validate flag is non-empty and not "0", and only for non-OS
     * players: a vid in the player's comment that differs from mVideoID is logged as a failure but
     * does not stop playback. A missing model is caught as NullPointerException, and the method
     * returns true on every path.
     */
    private boolean _validateVideo() {
        try {
            String flag = mVideoModel.videoRef.mValidate;
            if ((!TextUtils.isEmpty(flag)) && (!"0".equals(flag))) {
                if (!this.isSystemPlayer()) {
                    Map info = _getCommentInfo();
                    String vid = (String)info.get("vid");
                    if (!mVideoID.equals(vid)) {
                        Error error = new Error("kTTVideoErrorDomainVideoOwnPlayer", -9991, "header meta validate failed");
                        mLogger.validateVideoMetaInfoFail(error);
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.d("TTVideoEngine", "fetcher video model null");
        }
        return true;
    }

    /**
     * Parses string option 47: all spaces are removed, then it is split on commas and each part on
     * ':'. Example: "vid:abc, x:1" gives {vid=abc, x=1}. A part without exactly one ':' is
     * skipped.
     */
    private Map _getCommentInfo() {
        String info = mMediaPlayer.getStringOption(47);
        Map res = new HashMap();
        if (info != null) {
            info = info.replaceAll(" ", "");
            String[] lines = info.split(",");
            for (String str : lines) {
                String[] pair = str.split(":");
                if (pair.length == 2) {
                    res.put(pair[0], pair[1]);
                }
            }
        }
        return res;
    }

    /**
     * Clears mShouldPlay and stops, which flushes watched time and logs, then resets the player to
     * unprepared and clears the first-frame flag so the next source logs it again.
     */
    private void _reset() {
        TTVideoEngineLog.d("TTVideoEngine", "reset");
        this.mShouldPlay = false;
        _stop();
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.reset();
            this.mPrepared = false;
        }
        this.mHasFirstFrameShown = false;
    }

    public static String getEngineVersion() {
        return SDK_VERSION;
    }

    private static class MyOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyOnVideoSizeChangedListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            if (engine.mVideoEngineListener != null) {
                engine.mVideoEngineListener.onVideoSizeChanged(engine, width, height);
            }
        }
    }

    private static class MyInfoListener implements MediaPlayer.OnInfoListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyInfoListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        /**
         * Codes 3, 701, 702, 801 and 251658244 map to render start, buffering start and end, seek
         * completion and stream change; false is returned for every code.
         */
        @Override
        public boolean onInfo(MediaPlayer player, int what, int extra) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return false;
            }
            switch (what) {
            case 3:
                engine._renderStart();
                break;
            case 701:
                engine._bufferStart(extra);
                break;
            case 702:
                engine._bufferEnd(extra);
                break;
            case 801:
                engine._seekComplete(false);
                break;
            case 251658244:
                engine._streamChanged(extra);
                break;
            }
            return false;
        }
    }

    private static class MySeekCompletionListener implements MediaPlayer.OnSeekCompleteListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MySeekCompletionListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onSeekComplete(MediaPlayer player) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            engine._seekComplete(true);
        }
    }

    private static class MyErrorListener implements MediaPlayer.OnErrorListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyErrorListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        /**
         * Closes the watched segment and reports error states before retrying. The Error carries
         * what, extra and string option 5002; storing it in mError makes _playInternal reset a
         * reused player on the retry. Returns true.
         */
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return false;
            }
            engine._addWatchedDuration(false);
            engine._updatePlaybackState(3);
            engine._updateLoadState(3, -1);
            String info = player.getStringOption(5002);
            String domain = player.isOSPlayer() ? "kTTVideoErrorDomainVideoOSPlayer" : "kTTVideoErrorDomainVideoOwnPlayer";
            engine.mError = new Error(domain, what, extra, info);
            engine._receivedError(engine.mError);
            return true;
        }
    }

    private static class MyCompletionListener implements MediaPlayer.OnCompletionListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyCompletionListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            // Without looping, playback stops, watched time is flushed and the first-frame flag is
            // cleared. With looping, the segment is closed at the full duration: a start of 40000
            // with a duration of 60000 adds 20000.
            if (!engine.mLooping) {
                engine._updatePlaybackState(0);
                engine._addWatchedDuration(false);
                engine.mLogger.addWatchedDuration(engine.mWatchedDuration);
                engine.mLogger.movieFinish();
                engine.mHasFirstFrameShown = false;
            } else {
                engine._addWatchedDuration(true);
                engine.mLogger.loopAgain();
            }
            // mStarted is cleared only when a listener is set.
            if (engine.mVideoEngineListener != null) {
                engine.mStarted = false;
                engine.mVideoEngineListener.onCompletion(engine);
            }
            // The next loop or replay counts watched time from position 0.
            engine.mBeginPlayerTime = 0;
        }
    }

    private static class MyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyBufferingUpdateListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer player, int percent) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            engine.mLoadedProgress = percent;
            if (engine.mVideoEngineListener != null) {
                engine.mVideoEngineListener.onBufferingUpdate(engine, percent);
            }
        }
    }

    private static class MyPreparedListener implements MediaPlayer.OnPreparedListener {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyPreparedListener(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        /**
         * Ignored once the player has been released. Playback starts only if the user wants to
         * play and did not pause before prepare. The OS player gets playback params here on API 23
         * or later. When option 62 reads 0 the render start is reported now; otherwise info code 3
         * reports it later.
         */
        @Override
        public void onPrepared(MediaPlayer player) {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return;
            }
            if (engine.mMediaPlayer == null) {
                return;
            }
            engine.mErrorCount = 0;
            engine.mError = null;
            engine.mDuration = engine.mMediaPlayer.getDuration();
            engine.mPrepared = true;
            if (engine.mLogger != null) {
                engine.mLogger.prepareEnd();
            }
            if (engine.mVideoEngineListener != null) {
                engine.mVideoEngineListener.onPrepared(engine);
            }
            if (!engine.mPausedBeforePrepared && engine.mShouldPlay) {
                engine.mMediaPlayer.start();
            }
            if (engine.mPlaybackParams != null && engine.isSystemPlayer() && Build.VERSION.SDK_INT >= 23) {
                engine.mMediaPlayer.setPlaybackParams(engine.mPlaybackParams);
                engine.mLogger.setPlaybackParams(engine.mPlaybackParams);
            }
            if (engine.mMediaPlayer.getIntOption(62, -100) == 0 && !engine.mPausedBeforePrepared && engine.mShouldPlay) {
                engine._renderStart();
            }
        }
    }

    private static class MyLoggerDataSource implements VideoEventLogger.EventLoggerSource {
        private final WeakReference<TTVideoEngine> mVideoEngineRef;

        public MyLoggerDataSource(TTVideoEngine engine) {
            this.mVideoEngineRef = new WeakReference<TTVideoEngine>(engine);
        }

        /**
         * The lite player types fall into the last branch with OWN_LITE_PLAYER_VERSION; the OS
         * player reports "0" as pc instead of config slot 14.
         */
        @Override
        public Map versionInfo() {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return null;
            }
            Map info = new HashMap();
            if ((engine.mPlayerType == PLAYER_TYPE_OWN) || (engine.mPlayerType == PLAYER_TYPE_IP)) {
                info.put("sv", SERVER_LOG_VERSION);
                info.put("pv", OWN_PLAYER_VERSION);
                info.put("pc", TTPlayerConfiger.getValue(14, ""));
                info.put("sdk_version", SDK_VERSION);
            } else if (engine.mPlayerType == PLAYER_TYPE_OS) {
                info.put("sv", SERVER_LOG_VERSION);
                info.put("pv", SYS_PLAYER_VERSION);
                info.put("pc", "0");
                info.put("sdk_version", SDK_VERSION);
            } else {
                info.put("sv", SERVER_LOG_VERSION);
                info.put("pv", OWN_LITE_PLAYER_VERSION);
                info.put("pc", TTPlayerConfiger.getValue(14, ""));
                info.put("sdk_version", SDK_VERSION);
            }
            return info;
        }

        /**
         * Reads three long options from the live player with defaults 0, 0 and −1, and adds the
         * hashed SSID when one is available; returns null without an engine or player.
         */
        @Override
        public Map bytesInfo() {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return null;
            }
            MediaPlayer player = engine.mMediaPlayer;
            if (player == null) {
                return null;
            }
            Map info = new HashMap();
            info.put("vds", player.getLongOption(45, 0L));
            info.put("vps", player.getLongOption(46, 0L));
            info.put("download_speed", player.getLongOption(63, -1L));
            if (engine.mContext != null) {
                String wifiName = engine._getWifiName(engine.mContext);
                if (!TextUtils.isEmpty(wifiName)) {
                    info.put("wifi_identify", TTVideoEngine.computeMD5(wifiName));
                }
            }
            return info;
        }

        @Override
        public String playerInfo() {
            TTVideoEngine engine = this.mVideoEngineRef.get();
            if (engine == null) {
                return null;
            }
            MediaPlayer player = engine.mMediaPlayer;
            if (player == null) {
                return null;
            }
            return player.getStringOption(5002);
        }
    }

    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private String mDecryptionKey = "";
    private String mSpadea = "";
    private String mCacheDir = "";
    private String mCachePath = null;
    private String mFileKey = null;
    private PlaybackParams mPlaybackParams;
    private boolean mIsMute;
    private int mPlayerType;
    private VideoEngineListener mVideoEngineListener;
    private VideoInfoListener mVideoInfoListener;
    private VideoURLRouteListener mVideoRouteListener;
    private boolean mPrepared;
    private boolean mPausedBeforePrepared;
    private boolean mStarted;
    /**
     * Set by _stop in every listed state; _receivedError drops errors while it is true, and play()
     * and the source setters clear it.
     */
    private boolean mUserStopped;
    /**
     * Pipeline stage, one of the ENGINE_STATE_* values.
     */
    private int mState;
    private boolean mSeeking;
    private boolean mSwitchingResolution;
    private boolean mHasFirstFrameShown;
    /**
     * Position to resume from after a resolution switch or retry, applied as option 100 or by an
     * OS-player seek.
     */
    private int mLastPlaybackTime;
    private int mStartTime;
    private int mBeginPlayerTime = mBeginTimeNone;
    private int mWatchedDuration = 0;
    private int mPlaybackState;
    private int mLoadState;
    private int mDuration;
    private int mLoadedProgress;
    private int mPlayType;
    private boolean mLooping;
    private int mErrorCount;
    private int mAccumulatedErrorCount;
    /**
     * True from the first retried error until _renderStart; while it is set, later errors keep the
     * saved position.
     */
    private boolean mRetrying;
    /**
     * Last player error, kept until prepare succeeds; a non-null value makes _playInternal reset a
     * reused player.
     */
    private Error mError;
    private boolean mFirstURL = true;
    private boolean mFirstIP = true;
    private boolean mIsLocal;
    private String mLocalURL = "";
    private boolean mIsDirectURL;
    private String mDirectURL = "";
    private String mGroupID = "";
    private String mTag = "";
    private boolean mIsPreloaderItem;
    private TTAVPreloaderItem mPreloaderItem;
    private boolean mIsFeedInfo;

    private boolean mIsPlayItem;
    private TTVideoEnginePlayItem mPlayItem;

    private String currentIPURL;
    private String currentHost;
    private Resolution currentResolution;
    private Resolution lastResolution;
    /**
     * Index of the URL currently tried per resolution; _fetchVideoInfo sets every entry back to 0
     * and _tryNextURL advances only the current resolution.
     */
    private Map<Resolution, Integer> urlIndexMap;
    /**
     * Hostname URL → resolved IP, "" until DNS completes; read by _updateVU and cleared when the
     * source changes.
     */
    private Map<String, String> urlIPMap;
    private String currentHostnameURL;
    private VideoInfo currentVideoInfo;
    private String[] mURLs;
    /**
     * −1 means setVolume was never called, so new players keep their own volume.
     */
    private float mVolume = -1F;
    /**
     * What the user last asked for; MyPreparedListener starts playback only when it is true.
     */
    private boolean mShouldPlay;
    private VideoInfoFetcher mFetcher;
    private DNSParser mDNSParser;
    private VideoModel mVideoModel;
    private MediaPlayer mMediaPlayer;
    private VideoEventLogger mLogger;
    private boolean mCacheControlEnabled = false;
    private long mBufferingStartT = 0L;
    private int mBufferingType = -1;
    private SeekCompletionListener mSeekCompletionListener;
    private FileDescriptor mPlayFd = null;
    private long mPipeOffset = 0L;
    private long mPipeLength = 0L;
    // the engine's own client, until the app hands one (setNetworkClient)
    private TTVNetClient mNetClient = new com.ss.ttvideoengine.net.DefaultNetClient();
    private String mVideoID;
    private String mAPIString;
    private DataSource mDataSource;
    private boolean mUseDNSCache = false;
    private int mDNSExpiredTime = 0;
}
