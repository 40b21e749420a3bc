/*
 * Wraps one RTC media engine and one signaling implementation behind a single object that upper
 * layers drive, and links them to a livestream's display controller. init builds the engine first
 * and then the signaling instance, each from its own factory. Most other methods check that their
 * backing object exists and forward the call; when it is absent they return an error code or null,
 * or do nothing. The display controller is captured by setScheduler or switchInteractiveComm and
 * is then used by switchCamera and isSurfaceReady. mTexMode, set through setRTCMode, is handed to
 * the display controller whenever RTC is started or stopped.
 */
package com.bytedance.livestream.modules.rtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

import com.bytedance.livestream.Livestream;
import com.bytedance.livestream.modules.rtc.engine.RTCEngineEventHandler;
import com.bytedance.livestream.modules.rtc.engine.RTCEngineFactory;
import com.bytedance.livestream.modules.rtc.engine.RTCEngineImplType;
import com.bytedance.livestream.modules.rtc.engine.interfaces.Engine;
import com.bytedance.livestream.modules.rtc.engine.interfaces.TextureListener;
import com.bytedance.livestream.modules.rtc.signaling.SignalFactory;
import com.bytedance.livestream.modules.rtc.signaling.SignalImplType;
import com.bytedance.livestream.modules.rtc.signaling.interfaces.ISignalInterface;
import com.bytedance.livestream.modules.video.display.AbsDisplayController;

/*
1,含义
    将RTC相关的接口整合在一起，供上层控制
 */

public class RTCController {
    private static final String TAG = RTCController.class.getSimpleName();

    /**
     * Returned by the engine-forwarding methods while mEngine is null, so the caller knows the
     * request never reached an engine.
     */
    private static final int ERROR_TYPE_ENGINE_NOT_INITED = -1001;
    /**
     * Returned by switchCamera, which works through the display controller obtained from
     * setScheduler or switchInteractiveComm.
     */
    private static final int ERROR_TYPE_SCHEDULER_NOT_INITED = -3001;
    /**
     * Created once by initEngine and reused by later init calls while it is non-null;
     * destroyEngine does not clear it.
     */
    private Engine mEngine;
    /**
     * Target of all sig* methods and OnRTCMessageReceive; each of them does nothing while it is
     * null.
     */
    private ISignalInterface mSignalInterface;

    private Livestream mLivestream;
    /**
     * Display controller of the last livestream passed to setScheduler or switchInteractiveComm;
     * switchInteractiveComm overwrites it without updating mLivestream.
     */
    private AbsDisplayController mDisplayController;

    /**
     * Texture-mode flag handed to startRTC; it starts as true and only setRTCMode changes it.
     */
    boolean mTexMode = true;

    /**
     * Runs engine setup before signaling, and a negative result from either step is returned at
     * once. Example: if the engine succeeds but signaling fails, mEngine stays set, so a second
     * init call skips engine setup (and does not register the handler again) and retries only the
     * signaling.
     */
    public int init(Context context, RTCEngineImplType engineType, RTCEngineEventHandler handler, int rotation, int profile, boolean E,
                    Engine.onEngineListener engineCallback, SignalImplType signalType, ISignalInterface.ICallBack signalCallback) {
        int ret;
        ret = initEngine(context, engineType, handler, rotation, profile, E, engineCallback);
        if (ret < 0)
            return ret;

        ret = initSignal(context, signalType, signalCallback);
        if (ret < 0)
            return ret;

        return ret;
    }

    /**
     * When an engine already exists, this returns 0 without touching it, and the handler argument
     * is not registered.
     */
    private int initEngine(Context context, RTCEngineImplType engineType, RTCEngineEventHandler handler, int rotation, int profile, boolean E,
                           Engine.onEngineListener engineCallback) {
        int ret = 0;
        if (mEngine == null) {
            mEngine = RTCEngineFactory.getInstance().getRTCEngine(engineType);
            // The engine reference is stored before its init result is checked. After a negative
            // result it is cleared, so a later call builds and initializes a new engine.
            ret = mEngine.initEngine(context, rotation, profile, E, engineCallback);
            if (ret < 0) {
                mEngine = null;
                return ret;
            }

            mEngine.addEventHandler(handler);
        }

        return ret;
    }

    /**
     * An existing signaling instance is kept and 0 is returned, so signalCallback is ignored in
     * that case; use sigCallbackSet to replace the callback.
     */
    public int initSignal(Context context, SignalImplType signalType, ISignalInterface.ICallBack signalCallback) {
        int ret = 0;
        if (mSignalInterface == null) {
            mSignalInterface = SignalFactory.getInstance().getSignalImpl(signalType);
            // The instance is stored before init is checked; after a failed init it is cleared so
            // a later call retries.
            ret = mSignalInterface.init(context, "");
            if (ret < 0) {
                mSignalInterface = null;
                return ret;
            }

            mSignalInterface.callbackSet(signalCallback);
        }

        return ret;
    }

    /**
     * False until an engine exists; that in turn makes isSurfaceReady report true.
     */
    public boolean isTexSupported() {
        return mEngine != null && mEngine.isTexSupported();
    }

    // 由引擎创建供编码使用的Surface，引擎未初始化时返回null
    public Surface createSurface(TextureListener listener) {
        if (mEngine != null)
            return mEngine.createSurface(listener);

        return null;
    }

    /**
     * Same as createSurface(listener), but passes an explicit size to the engine; returns null
     * when there is no engine.
     */
    public Surface createSurface(int width, int height, TextureListener listener) {
        if (mEngine != null)
            return mEngine.createSurface(width, height, listener);

        return null;
    }

    public void destroyTexture() {
        if (mEngine != null)
            mEngine.destroyTexture();
    }

    /**
     * A null livestream leaves the previous controller and surface untouched. Otherwise the
     * livestream's display controller is cached and handed the RTC surface.
     */
    public void setScheduler(Livestream livestream, Surface surface) {
        if (livestream != null) {
            mLivestream = livestream;
            mDisplayController = livestream.getDisplayController();
            mDisplayController.setRTCSurface(surface);
        }
    }

    public Livestream getLiveStream() {
        return mLivestream;
    }

    public AbsDisplayController getScheduler() {
        return mDisplayController;
    }

    /**
     * When textures are unsupported, including when no engine exists, there is no surface to wait
     * for and this returns true. Otherwise readiness comes from the display controller and stays
     * false until one has been set.
     */
    public boolean isSurfaceReady() {
        if (!isTexSupported())
            return true;

        return mDisplayController != null && mDisplayController.isReady();
    }

    public void setRTCMode(boolean isStartInRTCMode) {
        this.mTexMode = isStartInRTCMode;
    }

    /**
     * Re-reads the display controller on every call, so a null livestream or controller returns
     * with nothing changed. Starting stops the current encoding and clears the stop flag before
     * startRTC(true, mTexMode); stopping only calls startRTC(false, mTexMode).
     */
    public void switchInteractiveComm(Livestream livestream, boolean isStartCommunicate) {
        if (livestream == null)
            return;

        mDisplayController = livestream.getDisplayController();
        if (mDisplayController == null)
            return;

        if (isStartCommunicate) {
            mDisplayController.stopEncoding();
            mDisplayController.setStop(false);
            mDisplayController.startRTC(isStartCommunicate, mTexMode);
        } else {
            mDisplayController.startRTC(isStartCommunicate, mTexMode);
        }
    }

    public int clearVideoCompositingLayout() {
        if (mEngine != null)
            return mEngine.clearVideoCompositingLayout();

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    /**
     * Renderer views come from the engine; this returns null until initEngine has succeeded.
     */
    public SurfaceView CreateRendererView(Context context) {
        if (mEngine != null)
            return mEngine.CreateRendererView(context);

        return null;
    }

    /**
     * The engine's result is passed through unchanged; -1001 means no engine received the join.
     */
    public int joinChannel(String token, String channel, String optionalInfo, int optionalUid) {
        if (mEngine != null)
            return mEngine.joinChannel(token, channel, optionalInfo, optionalUid);

        return ERROR_TYPE_ENGINE_NOT_INITED;

    }

    public int disableVideo() {
        if (mEngine != null)
            return mEngine.disableVideo();

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int enableVideo() {
        if (mEngine != null)
            return mEngine.enableVideo();

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int enableAudioVolumeIndication(int intervalInMS, int smooth) {
        if (mEngine != null)
            return mEngine.enableAudioVolumeIndication(intervalInMS, smooth);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteLocalAudioStream(boolean mute) {
        if (mEngine != null)
            return mEngine.muteLocalAudioStream(mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteLocalVideoStream(boolean mute) {
        if (mEngine != null)
            return mEngine.muteLocalVideoStream(mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        if (mEngine != null)
            return mEngine.muteAllRemoteAudioStreams(mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        if (mEngine != null)
            return mEngine.muteAllRemoteVideoStreams(mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteRemoteAudioStream(int uid, boolean mute) {
        if (mEngine != null)
            return mEngine.muteRemoteAudioStream(uid, mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int muteRemoteVideoStream(int uid, boolean mute) {
        if (mEngine != null)
            return mEngine.muteRemoteVideoStream(uid, mute);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        if (mEngine != null)
            return mEngine.setRemoteVideoStreamType(uid, streamType);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    /**
     * Camera switching goes through the display controller, not the engine.
     */
    public int switchCamera() {
        if (mDisplayController != null)
            mDisplayController.switchCameraFacing();

        return ERROR_TYPE_SCHEDULER_NOT_INITED;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        if (mEngine != null)
            mEngine.setEnableSpeakerphone(enabled);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    /**
     * Handlers are registered on the engine itself; with no engine the handler is dropped and not
     * remembered for later.
     */
    public void addEventHandler(RTCEngineEventHandler proxy) {
        if (mEngine != null)
            mEngine.addEventHandler(proxy);
    }

    public void removeEventHandler(RTCEngineEventHandler proxy) {
        if (mEngine != null)
            mEngine.removeEventHandler(proxy);
    }

    public int leaveChannel(String cid) {
        if (mEngine != null)
            return mEngine.leaveChannel(cid);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int preview(boolean start, SurfaceView view, int uid) {
        if (mEngine != null)
            mEngine.preview(start, view, uid);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    /**
     * The engine is destroyed but mEngine keeps the reference, so later calls still forward to it
     * and initEngine will not create a replacement.
     */
    public void destroyEngine() {
        if (mEngine != null)
            mEngine.destroy();
    }

    public int setParameters(String parameters) {
        if (mEngine != null)
            mEngine.setParameters(parameters);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int setLogFile(String filepath) {
        if (mEngine != null)
            return mEngine.setLogFile(filepath);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    public int setLogFilter(int filter) {
        if (mEngine != null)
            return mEngine.setLogFilter(filter);

        return ERROR_TYPE_ENGINE_NOT_INITED;
    }

    /*
    1,sigCallbackSet中的Callback是来接受信令返回的事件
     */
    public void sigCallbackSet(ISignalInterface.ICallBack callback) {
        //callback接口是信令返回的
        if (mSignalInterface != null)
            mSignalInterface.callbackSet(callback);
    }

    /**
     * Forwards all login arguments unchanged to the signaling instance; nothing happens before
     * initSignal has succeeded.
     */
    public void sigLogin2(String token, String account, String channelids, int uid, String message, int version, int times) {
        if (mSignalInterface != null)
            mSignalInterface.login2(token, account, channelids, uid, message, version, times);
    }

    public void sigChannelJoin(String channel) {
        if (mSignalInterface != null)
            mSignalInterface.channelJoin(channel);
    }

    public void OnRTCMessageReceive(String account){
        if (mSignalInterface != null)
            mSignalInterface.OnRTCMessageReceive(account);
    }

    public void sigChannelLeave(String channel) {
        if (mSignalInterface != null)
            mSignalInterface.channelLeave(channel);
    }

    public void sigLogout() {
        if (mSignalInterface != null)
            mSignalInterface.logout();
    }

    public void sigDbg(String start, String end) {
        if (mSignalInterface != null)
            mSignalInterface.dbg(start, end);
    }

    /**
     * This and the deprecated messaging and invitation calls below forward to signaling in the
     * same way and do nothing without it.
     */
    @Deprecated
    public void sigMessageInstantSend(String instantMessage, int peerId, String channel, String instantCallback) {
        if (mSignalInterface != null)
            mSignalInterface.messageInstantSend(instantMessage, peerId, channel, instantCallback);
    }

    @Deprecated
    public void sigMessageChannelSend(String message, String channel, String channelCallback) {
        if (mSignalInterface != null)
            mSignalInterface.messageChannelSend(message, channel, channelCallback);
    }

    @Deprecated
    public void sigChannelInviteEnd(String channelId, String account, int peerId) {
        if (mSignalInterface != null)
            mSignalInterface.channelInviteEnd(channelId, account, peerId);
    }

    @Deprecated
    public void sigChannelInviteUser(String channelid, String account, int peerId) {
        if (mSignalInterface != null)
            mSignalInterface.channelInviteUser(channelid, account, peerId);
    }

    @Deprecated
    public void sigChannelInviteAccept(String channelid, String account, int peerId) {
        if (mSignalInterface != null)
            mSignalInterface.channelInviteAccept(channelid, account, peerId);
    }
}
