/*
 * Runs one live broadcast as a state machine. init, startLive, pause, resume, stopLive, reset and
 * release each check the current state with Assert and move it on through updateState, which tells
 * the ILiveStateListener at once or, for events flagged as postback, through a Handler on the main
 * looper. Video comes from a camera-driven display controller unless intLiveMode set all three
 * flags; in that case an IExternalVideoSource pushes texture frames through CustomizedPusher into
 * a RenderTexture built on the config's shared EGL context. The broadcast wrapper reports
 * connection results, push errors and stats through CustomizedLiveStateCallback. Failures feed a
 * retry loop run by messages on mWeakHandler: it counts attempts in mTryConnection, stops the
 * stream and keeps checking until startLive succeeds or the configured retry limit ends in ERROR.
 * init creates the config, the display controller and the wrapper, so the public setters and
 * startLive depend on it having run.
 */
package com.bytedance.livestream;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bytedance.livestream.MsgConstants.LiveMessage;
import com.bytedance.livestream.modules.AbsLiveBroadcastWrapper;
import com.bytedance.livestream.modules.LiveBroadcastWrapper;
import com.bytedance.livestream.modules.exception.LiveWrapperException;
import com.bytedance.livestream.modules.exception.StartLiveException;
import com.bytedance.livestream.modules.video.display.AbsCamera;
import com.bytedance.livestream.modules.video.display.AbsDisplayController;
import com.bytedance.livestream.modules.video.display.BytedanceLiveCamera;
import com.bytedance.livestream.modules.video.display.BytedanceLiveDisplayController;
import com.bytedance.livestream.modules.video.display.BytedanceLiveRenderView;
import com.bytedance.livestream.modules.video.display.ExternalVideoSourceDisplayController;
import com.bytedance.livestream.modules.video.display.NullCameraVideoSource;
import com.bytedance.livestream.modules.video.display.RenderTexture;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Implements WeakHandler.IHandler so that messages sent through mWeakHandler, which is built with
 * this object, are delivered to handleMsg.
 */
public class Livestream implements WeakHandler.IHandler {
    /****************  state definition for Broadcaster, begin *********************/
    public static final int STATE_ERROR = -1;
    /**
     * Lifecycle states. ERROR (-1) is entered only through updateErrorState. reset walks RESETING
     * and RESETED and then lands back on IDLE, the only state init accepts.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITING = 1;
    public static final int STATE_INITED = 2;
    public static final int STATE_STARTING = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSING = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_RESUMING = 7;
    public static final int STATE_STOPING = 8;
    public static final int STATE_STOPPED = 9;
    public static final int STATE_RESETING = 10;
    public static final int STATE_RESETED = 11;
    public static final int STATE_RELEASING = 12;
    public static final int STATE_RELEASED = 13;
    /****************  state definition for Broadcaster, end *********************/


    public static final int MAX_DROP_CNT = 6;
    /**
     * Used with MAX_DROP_CNT in handlePushingStatus: 6 stat updates in a row with a drop ratio of
     * at least 0.5, while STARTED, trigger a reconnect with code -300000.
     */
    public static final float MAX_DROP_RATIO = 0.5f;
    private static final String TAG = "Livestream";

    /**
     * interface :
     * external notification for video state
     **/
    public static interface ILiveStateListener {
        /**
         * Receives the codes this class raises (-300, -400, -500, -600) and any code passed to
         * onInitAudioFailed.
         */
        public void onError(int error);

        /**
         * Called on every updateState. The posted form reads mLastState and mCurrentState when the
         * Runnable runs, so it reports the pair that is current at that moment.
         */
        public void onStateChanged(int lastState, int nextState);

        /**
         * Delivered on the main thread, posted from onStatUpdate.
         */
        public void onPushUpdate(float videoBitRateInKpbs, int fps, int dropcnt, float realPublishRateInKB, int rtmpBufferInByte, float dropRatio);

        public void notifyFirstFrameAvailable();

        /**
         * reason is 0 when a retry ends because the stream started, paused or stopped, and -600
         * when it ends in ERROR.
         */
        public void onRetryEnd(int reason);

        /**
         * time is the attempt count (mTryConnection after its increment) and reason is the error
         * code that caused the retry.
         */
        public void onRetryStart(int time, int reason);
    }


    public static interface ISurfaceListener {
        void onSurfaceCreated(Surface surface);
    }

    /************  external data push interface, begin **********/
    public static interface IExternalVideoSource {

        /**
         * do initialization, set pusher
         */
        boolean onInitialize(final IExternalVideoFramePusher pusher);

        /**
         * prepare data source
         */
        boolean onStart();

        /**
         * Called from doStopEnv during pause and stopLive, in external mode only.
         */
        void onStop();

        /**
         * Called from release.
         */
        void onDestroy();

        int getBufferType();
    }

    /**
     * Implemented by CustomizedPusher. That class handles only pushTextureFrame; the byte-array
     * and ByteBuffer methods have empty bodies there.
     */
    public static interface IExternalVideoFramePusher {

        void pushTextureFrame(int texture_id, int texture_target,
                              int width, int height, int rotation, long timestamp, float[] transform_matrix);

        void pushByteArrayFrame(byte[] image, int width, int height, int rotation, int imformat, long timestamp);

        void pushByteBufferFrame(ByteBuffer image, int width, int height, int rotation, int imformat, long timestamp);
    }

    /**
     * Stored into the config by setVolumeListener during init.
     */
    public static interface IAudioVolumeListener {
        void onVolumeCallback(double volume);
    }

    /**
     * Changed through updateState, which notifies the listener, or through setState, which does
     * not.
     */
    private int mCurrentState = STATE_IDLE;
    private int mLastState = STATE_IDLE;
    private Context mContext;
    private LiveConfig mLiveConfig;
    private AbsCamera mCamera;
    /**
     * Created lazily in checkInitEnv. It is set back to null when initLiveResource fails and
     * during release.
     */
    private AbsLiveBroadcastWrapper mLiveWarapper;
    private AbsDisplayController mDisplayController;
    private AbsLiveBroadcastWrapper.LiveStateCallback mLiveStateCallback;
    private AbsCamera.AbsCameraCallback mCameraCallback;

    private BytedanceLiveRenderView mRenderView;
    private ILiveStateListener mListener;
    private AssetManager mAssetManager;
    /**
     * Code recorded along with the ERROR state. resetError switches on it.
     */
    private int mErrorCode = 0;

    /**
     * These three flags are set by intLiveMode. Only when all three are true does isExternalSource
     * select the external-frame path.
     */
    private boolean mIsExDataPush = false;
    private boolean mIsNoDisplay = false;
    private boolean mIsExDisplayData = false;
    /**
     * Set by onSurfaceTextureReady. Released and cleared by doStopEnv and by
     * reTryConnectionStream.
     */
    SurfaceTexture mSurfaceTexture = null;
    IExternalVideoSource mISource = null;
    IExternalVideoFramePusher mPusher = null;
    private RenderTexture mRenderer = null;
    /**
     * Size of the last pushed external frame, 480x360 until the first push. A pushed frame of a
     * different size updates these fields and triggers a resolution-change retry.
     */
    private int mExternalWidth = 480, mExternalHeight = 360;
    private int mCameraFacing;
    private int mCameraResolutionLevel;
    private boolean mIsRenderStarted = false;
    /**
     * Set by the first camera frame. In camera mode, init reaches INITED directly only if this is
     * already true.
     */
    private boolean mEverNotify = false;
    /**
     * Bound to the main looper, so postback callbacks reach the listener on the main thread
     * whatever thread raised them. Set to null by release.
     */
    private Handler mMainHandler;
    private WeakHandler mWeakHandler = new WeakHandler(this);
    /**
     * Retry attempt counter. A value above 0 means a retry is in progress. It returns to 0 when
     * the stream starts, errors, pauses or stops during a retry.
     */
    private int mTryConnection = 0;
    /**
     * Number of consecutive stat updates whose drop ratio was at least MAX_DROP_RATIO.
     */
    private int mDropCntTimes = 0;

    /**
     * Stores only the context and a main-looper handler. The camera, display controller and
     * wrapper are created later, by startDisplay or init.
     */
    public Livestream(Context context) {
        this.mContext = context;
        this.mLiveConfig = null;
        this.mCamera = null;
        this.mLiveWarapper = null;
        this.mDisplayController = null;
        this.mLiveStateCallback = null;
        this.mCameraCallback = null;
        this.mRenderView = null;
        this.mAssetManager = null;
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void setLiveStateListener(ILiveStateListener listener) {
        this.mListener = listener;
    }

    /**
     * The flags must be set before the first startDisplay or init, because initDisplay chooses the
     * source only while mDisplayController is still null.
     */
    public void intLiveMode(boolean exdatapush, boolean noDisplay, boolean exDisplayData) {
        mIsExDataPush = exdatapush;
        mIsNoDisplay = noDisplay;
        mIsExDisplayData = exDisplayData;

    }

    /**
     * The source gets the pusher in init and onStart once the surface texture is ready. The method
     * returns 0 in every case.
     */
    public int setExternalVideoSource(IExternalVideoSource soure) {
        mISource = soure;
        return 0;
    }

    /**
     * Returns whatever mSurfaceTexture holds, which is null until the camera callback delivers a
     * surface texture.
     */
    public SurfaceTexture createSurface(int textureid, int flag, final ISurfaceListener listener) {
        return mSurfaceTexture;
    }

    /**
     * Uses the front camera and resolution level 5.
     */
    public void startDisplay(BytedanceLiveRenderView renderView, AssetManager asset) {
        mRenderView = renderView;
        mAssetManager = asset;

        mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        mCameraResolutionLevel = 5;
        initDisplay();
    }

    /**
     * Same as the other startDisplay, but the caller chooses the camera facing and the resolution
     * level.
     */
    public void startDisplay(BytedanceLiveRenderView renderView, AssetManager asset, int cameraFacing, int resolutionLevel) {
        mRenderView = renderView;
        mAssetManager = asset;

        mCameraFacing = cameraFacing;
        mCameraResolutionLevel = resolutionLevel;
        initDisplay();
    }

    private void initDisplay() {

        initDisplay(false, false, false);
    }

    ;

    /**
     * Builds the camera and the display controller only once; later calls do nothing while
     * mDisplayController is set. The external branch reads mLiveConfig, so in external mode it
     * must run after initParas has created the config.
     */
    private void initDisplay(boolean exDataPush, boolean noDisplay, boolean exDisplayData) {

        if (mDisplayController == null) {

            mCameraCallback = new CustomizedCameraCallback();

            if (isExternalSource()) {
                mCamera = new NullCameraVideoSource(mContext);
                // Width and height are crossed: for a 640x360 config the null camera gets width
                // 360 and height 640.
                mCamera.setWidth(mLiveConfig.getBuilder().getParams().getHeight());
                mCamera.setHeight(mLiveConfig.getBuilder().getParams().getWidth());
                updateCameraSize();
                mDisplayController = new ExternalVideoSourceDisplayController(mCamera, mAssetManager, mContext);
            } else {
                mCamera = new BytedanceLiveCamera(mContext, mCameraFacing, mCameraResolutionLevel);
                mDisplayController = new BytedanceLiveDisplayController(mRenderView, mCamera, mAssetManager, mContext);
            }

            // From here on, frame and surface-texture events from the camera arrive in
            // CustomizedCameraCallback.
            mCamera.attach(mCameraCallback);
        }
    }

    /**
     * Capture size is also crossed: the default 480x360 external size gives a capture width of 360
     * and a height of 480.
     */
    private void updateCameraSize() {
        if (mCamera != null) {
            mCamera.setCaptureWidth(mExternalHeight);
            mCamera.setCaptureHeight(mExternalWidth);
        }
    }

    /**
     * Checks isStopped first, so calling this more than once stops the controller only once.
     */
    public void stopDisplay() {
        if (mDisplayController != null && !mDisplayController.isStopped())
            mDisplayController.stop();
    }

    /**
     * If any one of the three flags is false, the camera path is used.
     */
    private boolean isExternalSource() {
        return mIsExDataPush && mIsNoDisplay && mIsExDisplayData;
    }

    /**
     * Accepted only from IDLE. It moves to INITING, copies the caller's parameters, builds the
     * display controller and wrapper, and returns early if that failed with ERROR.
     */
    public void init(LiveConfig config) throws IllegalStateException, IllegalArgumentException {
        Assert.oneOf(mCurrentState, STATE_IDLE);
        Assert.notNull(config);
        Assert.notNull(config.getBuilder());
        updateState(STATE_INITING);

        initParas(config);
        checkInitEnv();
        if (getState() == STATE_ERROR) {
            return;
        }
        if (!isExternalSource()) {
            // If the first camera frame has not arrived yet, the state stays INITING until
            // notifyFrameAvailable moves it to INITED.
            if (mEverNotify) {
                updateState(STATE_INITED);
            }
            //else wait for camera onFrameAvaiable callback
        } else {
            // The pusher is created once and reused across later inits.
            if (mPusher == null) {
                mPusher = new CustomizedPusher();
            }

            if (mISource != null) {
                mISource.onInitialize(mPusher);
            }
            // In external mode INITED is reached right away; no camera frame is awaited.
            updateState(STATE_INITED);
        }
    }

    /**
     * An initLiveResource failure drops the wrapper, so the next init creates it again, and moves
     * the state to ERROR.
     */
    private void checkInitEnv() {
        // initiate display
        initDisplay(mIsExDataPush, mIsNoDisplay, mIsExDisplayData);

        // Initiate live wrapper
        if (mLiveWarapper == null) {
            // mLiveStateCallback routes every wrapper event to the handlers in
            // CustomizedLiveStateCallback.
            mLiveStateCallback = new CustomizedLiveStateCallback();
            mLiveWarapper = new LiveBroadcastWrapper(mLiveStateCallback);
            try {
                mLiveWarapper.initLiveResource(mDisplayController);
            } catch (LiveWrapperException e) {
                e.printStackTrace();
                mLiveWarapper = null;
                // The state becomes ERROR before onError fires, so the listener gets
                // onStateChanged(INITING, ERROR) first.
                updateErrorState(-300);
                if (mListener != null) {
                    mListener.onError(-300);
                }
            }
        }
    }

    /**
     * Accepts INITED or STOPPED; the STOPPED case lets restart and the retry loop reuse this
     * method. The outcome arrives later, as onConnSuccess (STARTED) or as onConnFailed.
     */
    public void startLive() throws IllegalStateException, IllegalArgumentException {
        Assert.oneOf(mCurrentState, STATE_INITED, STATE_STOPPED);
        Assert.notNull(mLiveConfig);
        Assert.notNull(mLiveConfig.getBuilder());
        updateState(STATE_STARTING);
        doStartEnv();
        // doStartEnv may already have moved the state to STOPPED; in that case the wrapper is not
        // started.
        if (getState() == STATE_STOPPED) {
            return;
        }
        mLiveWarapper.startVideoLive(mLiveConfig);
    }

    /**
     * Does work only in external mode. It refreshes the capture size and creates a RenderTexture
     * once, using the shared context, the last pushed frame size and the camera mode. It then
     * calls initGL with the config's width and height.
     */
    private void doStartEnv() {
        if (isExternalSource()) {
            // With no shared EGL context there is nothing to render into. The call stops as if
            // started and skips startVideoLive's setup here. startLive and resume then see
            // STOPPED and skip startVideoLive.
            if (EGL10.EGL_NO_CONTEXT == mLiveConfig.getBuilder().getParams().getSharedContext()) {
                doStopInStartedState();
                return;
            }
            updateCameraSize();
            if (mRenderer == null) {
                mRenderer = new RenderTexture(mLiveConfig.getBuilder().getParams().getSharedContext(),
                        mExternalWidth, mExternalHeight, mLiveConfig.getBuilder().getParams().getCameraMode());
                mRenderer.start();

                // The Runnable checks mRenderer again because a stop or a retry within the 10 ms
                // can clear it. stopLive and release also remove this pending Runnable.
                Livestream.this.mWeakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // wait for the initialization finished in Render thread
                        if (mRenderer != null) {
                            mRenderer.setSurfaceTexture(mSurfaceTexture);
                        }
                    }
                }, 10);
            }
            mDisplayController.initGL(null, null, mLiveConfig.getBuilder().getParams().width, mLiveConfig.getBuilder().getParams().height, 1);
        }

    }

    /**
     * Accepted only from STOPPED; after that check it behaves exactly like startLive.
     */
    public void restart() throws IllegalStateException, IllegalArgumentException {
        Assert.oneOf(mCurrentState, STATE_STOPPED);
        startLive();
    }

    /**
     * Has no state check of its own. internalPause accepts only STARTED, while the retry branch
     * works from STARTING, STARTED, STOPING or STOPPED.
     */
    public void pause() throws IllegalStateException {
        // if we in retry mode, return
        if (mTryConnection > 0) {
            mTryConnection = 0; //cancel retrying mechanism
            handlePauseWhenRetrying();
            return;
        }
        // External teardown happens before internalPause stops the wrapper and the display.
        doStopEnv();
        internalPause();
    }

    /**
     * Accepted only from PAUSED. It rebuilds the external render setup and starts the wrapper
     * again; success arrives as onConnSuccess.
     */
    public void resume() {
        Assert.oneOf(mCurrentState, STATE_PAUSED);
        updateState(STATE_RESUMING);
        doStartEnv();
        if (getState() == STATE_STOPPED) {
            return;
        }
        mLiveWarapper.startVideoLive(mLiveConfig);
    }

    public void stopLive() {

        if (mWeakHandler != null) {
            // Clearing both queues first keeps pending retry checks, the delayed surface hand-off
            // and posted listener calls from running after the stop.
            mWeakHandler.removeCallbacksAndMessages(null);
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }

        if (mTryConnection > 0) {
            mTryConnection = 0; //cancel retrying mechanism
            handleStopWhenRetrying();
            return;
        }


        // internalStopLive accepts only STARTED or PAUSED.
        doStopEnv();
        internalStopLive();
    }

    /**
     * Does work only in external mode. It stops the source, halts the renderer, tears down GL and
     * drops the surface texture, so the next doStartEnv builds everything again.
     */
    private void doStopEnv() {
        // external data push source ,release surface etc.
        if (isExternalSource()) {

            if (mISource != null) {
                mISource.onStop();
            }
            if (this.mRenderer != null) {
                this.mRenderer.halt();
            }

            mDisplayController.destroyGL();
            // After this, doStartEnv compares the config's shared context with EGL_NO_CONTEXT.
            // setSharedContext is the public way to store a new context before starting again.
            mLiveConfig.getBuilder().sharedContext(EGL10.EGL_NO_CONTEXT);

            mRenderer = null;
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
    }

    /**
     * From STARTED or PAUSED this first stops the stream through stopLive, which ends in STOPPED.
     * Then the RESETING, RESETED and IDLE steps each notify the listener. The wrapper and display
     * controller are kept, and the next init reuses them.
     */
    public void reset() {
        Assert.oneOf(mCurrentState, STATE_ERROR, STATE_INITED, STATE_STARTED, STATE_STOPPED, STATE_PAUSED);
        handleResetOperation();
        updateState(STATE_RESETING);
        updateState(STATE_RESETED);
        updateState(STATE_IDLE);
    }

    /**
     * Accepted only from IDLE or STOPPED. RELEASED is final: neither init (which needs IDLE) nor
     * reset accepts it.
     */
    public void release() {
        Assert.oneOf(mCurrentState, STATE_IDLE, STATE_STOPPED);
        updateState(STATE_RELEASING);
        handleReleaseOperation();
        updateState(STATE_RELEASED);
    }

    public void setAudioMute(boolean isMute) {
        // Does nothing before init creates the wrapper, and nothing after release.
        if (null != mLiveWarapper) {
            mLiveWarapper.setAudioMute(isMute);
        }
    }

    public int getState() {
        return this.mCurrentState;
    }

    /**
     * Changes the state without recording mLastState or notifying the listener.
     * updateRetryingState relies on this.
     */
    private void setState(int state) {
        this.mCurrentState = state;
    }

    /**
     * Stops the wrapper and then the display controller. The isStopped check keeps the display
     * from being stopped twice.
     */
    private void doStopOperation() {

        if (mLiveWarapper != null)
            mLiveWarapper.stopLive();

        if (mDisplayController != null && !mDisplayController.isStopped()) {
            mDisplayController.stop();
        }
    }

    /**
     * From PAUSED, the wrapper and display were already stopped by the pause, so only the state
     * steps are taken. From STARTED, the stream is really stopped. Both paths end in STOPPED.
     */
    private void internalStopLive() {
        Assert.oneOf(mCurrentState, STATE_STARTED, STATE_PAUSED);
        if (getState() == STATE_PAUSED) {
            updateState(STATE_STOPING);
            updateState(STATE_STOPPED);
            return;

        } else {
            updateState(STATE_STOPING);
            doStopOperation();
            updateState(STATE_STOPPED);
        }

    }

    /**
     * Accepted only from STARTED; passes through PAUSING to PAUSED.
     */
    private void internalPause() {
        Assert.oneOf(mCurrentState, STATE_STARTED);
        updateState(STATE_PAUSING);
        doStopOperation();
        updateState(STATE_PAUSED);
    }

    private void updateErrorState(int errorCode) {
        updateErrorState(errorCode, false);
    }

    /**
     * mErrorCode is written after updateState, so listeners running inside onStateChanged still
     * see the previous code.
     */
    private void updateErrorState(int errorCode, boolean isPostback) {
        updateState(STATE_ERROR, isPostback);
        mErrorCode = errorCode;
    }

    private void updateState(int state) {
        updateState(state, false);
    }

    /**
     * Records the old state and then reacts to where the state lands. Entering ERROR or STARTED
     * while a retry is running sets the counter to 0 and sends onRetryEnd (-600 or 0) before
     * onStateChanged. With isPostback, both calls are posted to the main thread instead of being
     * made directly.
     */
    private void updateState(int state, boolean isPostback) {
        mLastState = mCurrentState;
        mCurrentState = state;

        if (state == STATE_ERROR) {
            if (mTryConnection > 0) {
                    mTryConnection = 0;
                if (isPostback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onRetryEnd(-600);
                            }
                        }
                    });
                } else if (mListener != null) {
                    mListener.onRetryEnd(-600);
                }
            }
        } else if (state == STATE_STARTED) {
            if (mTryConnection > 0) {
                mTryConnection = 0;
                if (isPostback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onRetryEnd(0);
                            }
                        }
                    });
                } else if (mListener != null) {
                    mListener.onRetryEnd(0);
                }
            }
        }

        if (mListener != null) {
            if (isPostback) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onStateChanged(mLastState, mCurrentState);
                        }
                    }
                });
            } else {
                mListener.onStateChanged(mLastState, mCurrentState);
            }
        }
    }

    /********** public interface for video capture, begin *********/
    public void switchCamera() {
        // Like the other capture and effect methods below, this forwards to the display controller
        // and does nothing until startDisplay or init has created one.
        if (null != mDisplayController) {
            mDisplayController.switchCameraFacing();
        }
    }

    public void switchMirror(boolean shouldMirror) {
        if (null != mDisplayController) {
            mDisplayController.switchMirror(shouldMirror);
        }
    }

    public void toggleFlashLight(boolean isOn) {
        if (null != mDisplayController) {
            mDisplayController.toggleFlashLight(isOn);
        }
    }

    public void SetSeiInfo(String seiInfo) {
        if (null != mDisplayController) {
            mDisplayController.setSeiInfo(seiInfo);
        }
    }
    /********** public interface for video capture, end *********/

    private void handleResetOperation() {
        // Only ERROR and STARTED/PAUSED lead to any work here; INITED and STOPPED need none.
        switch (mCurrentState) {
            case STATE_ERROR:
                resetError();
                break;
            case STATE_INITED:
                break;
            case STATE_STOPPED:
                break;
            case STATE_PAUSED:
            case STATE_STARTED:
                // stopLive leaves the state at STOPPED before reset continues with RESETING.
                stopLive();
                break;
            default:
                break;

        }
    }

    private void resetError() {
        switch (mErrorCode) {
            case -300:
                break;
            case -400:
                break;
            default:
                break;
        }
    }

     private void handleReleaseOperation() {

        // The handlers are cleared and set to null first, so no queued retry check or posted
        // callback can run during or after the teardown.
        if (mWeakHandler != null) {
            mWeakHandler.removeCallbacksAndMessages(null);
            mWeakHandler = null;
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }

        if (mCamera != null) {
            mCameraCallback = null;
            // Detaching the callback stops frame and surface-texture events from reaching this
            // object.
            mCamera.attach(null);
        }

        if (mDisplayController != null) {
            mDisplayController.destroy();
            mDisplayController = null;
        }

        // The external source is told to stop pushing, as nothing takes its frames after this.
        if (mISource != null) {
            mISource.onDestroy();
        }

         // The wrapper's callback is detached after destroyLiveResource, so events raised during
         // the destroy can still reach CustomizedLiveStateCallback.
         if (mLiveWarapper != null) {
             mLiveWarapper.destroyLiveResource();
             mLiveWarapper.setLiveStateCallback(null);
             mLiveWarapper = null;
         }
    }

    /**
     * Before init, or after release, this returns the wrapper class's default rate.
     */
    public int getRecordSampleRate() {
        if (null != mLiveWarapper) {
            return mLiveWarapper.getRecordSampleRate();
        }

        return AbsLiveBroadcastWrapper.SAMPLE_RATE_IN_HZ;
    }

    /**
     * Returns null before startDisplay or init and after release.
     */
    public AbsDisplayController getDisplayController() {
        return mDisplayController;
    }

    /*************** setter for live params, begin *****************/
    private void initParas(LiveConfig config) {

        // Initiate live config
        if (mLiveConfig == null) {
            // The internal config is created once with builder defaults; each init then overwrites
            // its fields from the caller's config, which itself is not stored.
            mLiveConfig = new LiveConfig.Builder().build();
        }
        // Each setter validates its value and throws IllegalArgumentException out of init when a
        // value fails the check.
        setUrl(config.getBuilder().getParams().getPublishUrl());

        setResolution(config.getBuilder().getParams().getWidth(), config.getBuilder().getParams().getHeight());
        setFPS(config.getBuilder().getParams().getFramerate());
        setVideoBitrate(config.getBuilder().getParams().getBitrate());
        setMaxVideoBitrate(config.getBuilder().getParams().getMaxBitrate());
        setMinVideoBitrate(config.getBuilder().getParams().getMinBitrate());
        setAudioSampleRate(config.getBuilder().getParams().getAudiosamplerate());
        setEncodeMethod(config.getBuilder().getParams().isHardencode());
        setVideoMode(config.getBuilder().getParams().isVideoMode());
        setMaxRetyTimes(config.getBuilder().getParams().getMaxRetryTimes());
        setProfileLevelId(config.getBuilder().getParams().getProfileLevelId());
        setCameraMode(config.getBuilder().getParams().getCameraMode());
        setVolumeListener(config.getBuilder().getParams().getmVolumeListener());
        setVolumeDuration(config.getBuilder().getParams().getDuration());
        // Copied only in external mode. setSharedContext rejects EGL_NO_CONTEXT, so an external
        // init without a shared context throws.
        if (isExternalSource()) {
            setSharedContext(config.getBuilder().getParams().getSharedContext());
        }

    }

    /**
     * These public setters write straight into mLiveConfig, which exists only after init; only
     * setVolumeListener and setVolumeDuration check it for null. The mode is checked by
     * Assert.inRange against 0 and 2.
     */
    public void setCameraMode(int mode) throws IllegalArgumentException {
        Assert.inRange(mode, 0, 2);
        mLiveConfig.getBuilder().cameraMode(mode);
    }

    public void setUrl(String url) throws IllegalArgumentException {
        Assert.notNullObj(url);
        mLiveConfig.getBuilder().publishURL(url);
    }

    /**
     * Both dimensions are checked against the range 1 to Integer.MAX_VALUE.
     */
    public void setResolution(int width, int height) throws IllegalArgumentException {
        Assert.inRange(width, 1, Integer.MAX_VALUE);
        Assert.inRange(height, 1, Integer.MAX_VALUE);
        mLiveConfig.getBuilder().size(width, height);
    }

    /**
     * Frame rate is checked against the range 10 to 50.
     */
    public void setFPS(int fps) throws IllegalArgumentException {
        Assert.inRange(fps, 10, 50);
        mLiveConfig.getBuilder().frameRate(fps);
    }

    /**
     * Bitrates, including the max and min setters below, are checked against the range 50000 to
     * 5000000 and not against each other.
     */
    public void setVideoBitrate(int bitrate) throws IllegalArgumentException {
        Assert.inRange(bitrate, 50000, 5000000);
        mLiveConfig.getBuilder().biteRate(bitrate);
    }

    public void setMaxVideoBitrate(int bitrate) throws IllegalArgumentException {
        Assert.inRange(bitrate, 50000, 5000000);
        mLiveConfig.getBuilder().maxBiteRate(bitrate);
    }

    public void setMinVideoBitrate(int bitrate) throws IllegalArgumentException {
        Assert.inRange(bitrate, 50000, 5000000);
        mLiveConfig.getBuilder().minBiteRate(bitrate);
    }

    /**
     * Sample rate is checked against the range 1000 to 200000.
     */
    public void setAudioSampleRate(int audioSampleRate) throws IllegalArgumentException {
        Assert.inRange(audioSampleRate, 1000, 200000);
        mLiveConfig.getBuilder().audioSampleRate(audioSampleRate);
    }

    public void setEncodeMethod(boolean isHardwareEncode) {
        mLiveConfig.getBuilder().hardencode(isHardwareEncode);
    }

    public void setVideoMode(boolean videoMode) {
        mLiveConfig.getBuilder().videoMode(videoMode);
    }

    /**
     * No range check. handleMsg compares mTryConnection with this value; with 0, the first check
     * after any failure ends in ERROR without calling startLive again.
     */
    public void setMaxRetyTimes(int times) {
        mLiveConfig.getBuilder().maxRetryTimes(times);
    }

    /**
     * A null listener is ignored, so this cannot clear a listener that is already set.
     */
    public void setVolumeListener(IAudioVolumeListener listener) {
        if (mLiveConfig != null && listener != null) {
            mLiveConfig.getBuilder().volumeListener(listener);
        }
    }

    public void setVolumeDuration(long duration) {
        if (mLiveConfig != null) {
            mLiveConfig.getBuilder().duration(duration);
        }
    }

    public void setSharedContext(EGLContext context) throws IllegalArgumentException {
        Assert.notEquals(EGL10.EGL_NO_CONTEXT, context);
        mLiveConfig.getBuilder().sharedContext(context);
    }

    public void setProfileLevelId(int profileLevelId) {
        mLiveConfig.getBuilder().profileLevelId(profileLevelId);
    }

    /**
     * The mAssetManager parameter hides the field of the same name, and the caller's value is the
     * one passed on. The method returns 0 whether or not a controller exists.
     */
    public int initVideoFilter(AssetManager mAssetManager, String authPath, String licensePath,
                               String activeUrl, boolean isAuth) {

        if (null != mDisplayController) {
            mDisplayController.initVideoFilter(mAssetManager, authPath, licensePath, activeUrl, isAuth);
        }

        return 0;
    }

    /**
     * Set Face Beauty
     */
    public void setFaceBeauty(float beautyType, float level) {
        // Passes 0 and null as the last two arguments; setUnNormalFaceBeauty supplies them
        // instead.
        if (null != mDisplayController) {
            mDisplayController.setFaceBeauty(beautyType, level, 0, null);
        }
    }

    /**
     * Set Face Beauty
     */
    public void setUnNormalFaceBeauty(float smooth, float whiten, int transId, String name) {
        if (null != mDisplayController) {
            mDisplayController.setFaceBeauty(smooth, whiten, transId, name);

        }
    }

    public void unsetFaceBeauty() {
        if (null != mDisplayController) {
            mDisplayController.unsetFaceBeauty();
        }
    }

    public void setSticker(String effectPath, boolean reload) {
        if (null != mDisplayController) {
            mDisplayController.setSticker(effectPath, reload);
        }
    }

    public void unsetSticker() {
        if (null != mDisplayController) {
            mDisplayController.unsetSticker();
        }
    }

    public void setFilter(String filterName) {
        if (null != mDisplayController) {
            mDisplayController.setFilter(filterName);
        }
    }

    public void unsetFilter() {
        if (null != mDisplayController) {
            mDisplayController.unsetFilter();
        }
    }

    public void setFaceReshape(String filterPath, float resizeParam, float intensity) {
        if (null != mDisplayController) {
            mDisplayController.setFaceReshape(filterPath, resizeParam, intensity);
        }
    }

    public void unsetFaceReshape() {
        if (null != mDisplayController) {
            mDisplayController.unsetFaceReshape();
        }
    }
    /*************** setter for live params, end *****************/

    private void handlePauseWhenRetrying() {
        // Clearing queued messages first cancels the pending retry check. STARTED and STOPPED are
        // handled at once; STARTING and STOPING are polled every 20 ms through handleMsg until the
        // state settles. In any other state, nothing happens after the queue is cleared.
        if (mWeakHandler != null) {
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        switch (mCurrentState) {
            case STATE_STARTING:
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_PAUSE.ordinal(), 20);
                break;
            case STATE_STARTED:
                doPauseInStartedState();
                break;
            case STATE_STOPING:
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_PAUSE.ordinal(), 20);
                break;
            case STATE_STOPPED:
                doPauseInStopedState();
                break;

        }
    }

    private void handleStopWhenRetrying() {

        // Same scheme as handlePauseWhenRetrying, but every path ends in STOPPED instead of
        // PAUSED.
        if (mWeakHandler != null) {
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        switch (mCurrentState) {
            case STATE_STARTING:
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_STOP.ordinal(), 20);
                break;
            case STATE_STARTED:
                doStopInStartedState();
                break;
            case STATE_STOPING:
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_STOP.ordinal(), 20);
                break;
            case STATE_STOPPED:
                doStopInStopedState();
                break;
        }
    }

    /**
     * Goes straight to PAUSED without PAUSING. It is reached only from a retry, so onRetryEnd(0)
     * is sent first.
     */
    private void doPauseInStartedState() {
        doStopOperation();
        if (mListener != null) {
            mListener.onRetryEnd(0);
        }
        updateState(STATE_PAUSED);
    }

    /**
     * The stream is already stopped, so only the retry end is reported before moving to PAUSED.
     */
    private void doPauseInStopedState() {
        if (mListener != null) {
            mListener.onRetryEnd(0);
        }
        updateState(STATE_PAUSED);

    }

    /**
     * Stops the wrapper and display, reports the retry end and goes to STOPPED. doStartEnv also
     * uses this method when external mode has no shared context.
     */
    private void doStopInStartedState() {

        doStopOperation();
        if (mListener != null) {
            mListener.onRetryEnd(0);
        }
        updateState(STATE_STOPPED);
    }

    /**
     * Nothing is running, so only the retry end is reported before moving to STOPPED.
     */
    private void doStopInStopedState() {

        if (mListener != null) {
            mListener.onRetryEnd(0);
        }
        updateState(STATE_STOPPED);
    }

    /**
     * Counts consecutive high-drop updates. With ratios 0.6, 0.7, 0.5, 0.9, 0.6 and 0.55 the count
     * reaches 6 and, if the state is STARTED, a ratio-changed message is sent; any ratio below 0.5
     * resets the count to 0. The count is not cleared when the message is sent, so each further
     * high ratio sends again while STARTED.
     */
    private void handlePushingStatus(float videoDropRatio) {
        if (videoDropRatio >= MAX_DROP_RATIO) {
            mDropCntTimes += 1;
            if (mDropCntTimes >= MAX_DROP_CNT && getState() == STATE_STARTED) {
                Message msg = mWeakHandler.obtainMessage();
                msg.what = LiveMessage.BROADCAST_PUSH_STREAM_RATIO_CHANGED.ordinal();
                msg.obj = new Float(videoDropRatio);
                mWeakHandler.sendMessage(msg);
            }
        } else {
            mDropCntTimes = 0;
        }
    }

    private void handlePusherror(int error) {
        // Three of the listed wrapper codes become a timeout retry and four become an
        // encode-failure retry. Any other code is ignored.
        switch (error) {
            case -200103:
            case -200203:
            case -100103:
                mWeakHandler.obtainMessage(LiveMessage.BROADCAST_PUSH_STREAM_TIMEOUT.ordinal()).sendToTarget();
                break;
            case -100102:
            case -200102:
            case -200202:
            case -200204:
                mWeakHandler.obtainMessage(LiveMessage.BROADCAST_PUSH_STREAM_ENCODE_FAILED.ordinal()).sendToTarget();
                break;
        }

    }

    /**
     * Handles every message sent through mWeakHandler. The first chain deals with polls and retry
     * checks; the second, separate chain turns failure messages into reconnect attempts.
     */
    @Override
    public void handleMsg(Message msg) {

        if (LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_STOP.ordinal() == msg.what) {
            // STARTING_CHECK_FOR_STOP is re-sent every 20 ms until the state becomes STARTED, then
            // the stream is stopped. The other three check messages below work the same way for
            // their own target state and action.
            if (getState() == STATE_STARTED) {
                doStopInStartedState();
            } else {
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_STOP.ordinal(), 20);
            }

        } else if (LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_STOP.ordinal() == msg.what) {
            if (getState() == STATE_STOPPED) {
                doStopInStopedState();
            } else {
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_STOP.ordinal(), 20);
            }

        } else if (LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_PAUSE.ordinal() == msg.what) {
            if (getState() == STATE_STARTED) {
                doPauseInStartedState();
            } else {
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STARTING_CHECK_FOR_PAUSE.ordinal(), 20);
            }

        } else if (LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_PAUSE.ordinal() == msg.what) {
            if (getState() == STATE_STOPPED) {
                doPauseInStopedState();
            } else {
                mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_STOPPING_CHECK_FOR_PAUSE.ordinal(), 20);
            }

        } else if (LiveMessage.BROADCAST_STATE_CHANGED_CHAECK.ordinal() == msg.what || LiveMessage.BROADCAST_NETWORK_CHAECK.ordinal() == msg.what) {

            // When j.c(mContext) returns false, each check either ends the retry at the limit or
            // schedules another check in 5000 ms and counts it as an attempt. When it returns
            // true, the code waits for STOPPED before starting again.
            if (!com.bytedance.common.utility.j.c(mContext)) {

                // The counter is set to 0 before updateErrorState, so that call does not send a
                // second onRetryEnd(-600).
                if (mTryConnection >= mLiveConfig.getBuilder().getParams().getMaxRetryTimes()) {

                    if (mListener != null) {
                        mListener.onRetryEnd(-600);
                    }
                    mTryConnection = 0;
                    updateErrorState(-600);
                    if (mListener != null) {
                        mListener.onError(-600);
                    }
                    return;
                } else { // network not available yet, keep checking and retrying
                    mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_NETWORK_CHAECK.ordinal(), 5000);
                    mTryConnection++;
                    // Each 5-second check counts as an attempt and is reported through
                    // onRetryStart with code -200103.
                    doRetryStart(mTryConnection, -200103, false);
                }
            } else {
                if (getState() == STATE_STOPPED) {

                    // Here the counter is still above 0, so updateErrorState's updateState sends
                    // onRetryEnd(-600) itself. Example with a limit of 3: the checks at counts 1
                    // and 2 call startLive, and if both attempts fail, the check at count 3 ends
                    // in ERROR.
                    if (mTryConnection >= mLiveConfig.getBuilder().getParams().getMaxRetryTimes()) {
                        updateErrorState(-600);
                        if (mListener != null) {
                            mListener.onError(-600);
                        }
                        return;
                    }

                    // startLive accepts STOPPED. The STOPPED state was set either by
                    // internalStopLive or by updateRetryingState in reTryConnectionStream.
                    startLive(); //retry starting
                } else {
                    // Polls every 50 ms while the stop is still in progress, for example while the
                    // state is STOPING.
                    mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_CHANGED_CHAECK.ordinal(), 50);
                }
            }
        }

        if (msg.what == LiveMessage.BROADCAST_NETWORK_NO_WORK.ordinal() ||
                msg.what == LiveMessage.BROADCAST_OPEN_URL_FIAL.ordinal() ||
                msg.what == LiveMessage.BROADCAST_PUSH_STREAM_TIMEOUT.ordinal()) { //retry is needed
            // Timeout, open-URL and no-network messages reconnect with -200103; encode failures
            // use -200102 and drop-ratio trouble uses -300000.
            reTryConnectionStream(-200103);
        } else if (msg.what == LiveMessage.BROADCAST_ENCODE_FAILED.ordinal() ||
                msg.what == LiveMessage.BROADCAST_PUSH_STREAM_ENCODE_FAILED.ordinal()) {
            reTryConnectionStream(-200102);
        } else if (msg.what == LiveMessage.BROADCAST_PUSH_STREAM_RATIO_CHANGED.ordinal()) {
            reTryConnectionStream(-300000);
        } else if (msg.what == LiveMessage.BROADCAST_PUSH_STREAM_RESOLUTION_CHANGED.ordinal()) {
            // A new frame size takes effect through a reconnect, because doStartEnv rebuilds the
            // capture size and the renderer from mExternalWidth and mExternalHeight. It is applied
            // only while STARTED.
            if (getState() == STATE_STARTED) {
                reTryConnectionStream(-400001);
            }
        }
    }

    /**
     * Used for failures raised on the handler: the stream is stopped normally rather than forced
     * to STOPPED.
     */
    private void reTryConnectionStream(int error) {
        reTryConnectionStream(error, false, false);
    }

    /**
     * Counts and announces the attempt, then drops the external renderer and surface texture so
     * the next start rebuilds them. It then stops the stream, or with isJustError forces STOPPED,
     * and schedules the next check in 5 s. For example, a first connection failure gives
     * onRetryStart(1, -400) and a check 5000 ms later.
     */
    private void reTryConnectionStream(int error, boolean isJustError, boolean isPostback) {
        mTryConnection++;
        doRetryStart(mTryConnection, error, isPostback);

        if (this.isExternalSource()) {
            if (mRenderer != null) {
                mRenderer.halt();
            }
            mRenderer = null;
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }

        if (!isJustError) {
            // From any other state, such as STOPPED, there is nothing running to stop.
            if (getState() == STATE_STARTED || getState() == STATE_PAUSED) {
                internalStopLive();
            }
        } else {
            // isJustError comes from onConnFailed during STARTING or RESUMING, where the start
            // never completed.
            updateRetryingState();
        }

        if (mWeakHandler != null) {
            mWeakHandler.sendEmptyMessageDelayed(LiveMessage.BROADCAST_STATE_CHANGED_CHAECK.ordinal(), (long) (5 * 1000));
        }
    }

    /**
     * Uses setState, so the listener gets no onStateChanged for this jump to STOPPED. handleMsg
     * needs STOPPED before it calls startLive again.
     */
    private void updateRetryingState() {
        switch (mCurrentState) {
            case STATE_STARTING:
                setState(STATE_STOPPED);
                break;
            case STATE_RESUMING:
                setState(STATE_STOPPED);
                break;
        }
    }

    private void doRetryStart(final int times, final int error, boolean isPostback) {
        if (mListener != null) {
            // Posting also requires mMainHandler, which release sets to null. The posted Runnable
            // checks mListener again when it runs.
            if (isPostback && mMainHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onRetryStart(times, error);
                        }
                    }
                });
            } else {
                mListener.onRetryStart(times, error);
            }
        }
    }

    private void updateTexture(int textureId) {
    }

    /**************** Inner Call back, begin ******************/
    class CustomizedCameraCallback implements AbsCamera.AbsCameraCallback {

        /**
         * Acts only on the first frame, and only in camera mode. It notifies the listener, sets
         * mEverNotify and moves to INITED unless the state is ERROR.
         */
        @Override
        public void notifyFrameAvailable() {

            if (!mEverNotify) {
                if (!isExternalSource()) {
                    if (mListener != null) {
                        mListener.notifyFirstFrameAvailable();
                    }

                    mEverNotify = true;
                    if (mCurrentState != STATE_ERROR) {
                        updateState(STATE_INITED);
                    }
                }
            }
        }

        /**
         * A null texture is ignored. The external source is started only once a texture exists. If
         * the renderer does not exist yet, doStartEnv's delayed Runnable hands the texture over
         * later.
         */
        @Override
        public void onSurfaceTextureReady(final SurfaceTexture surfaceTexture) {
            if (surfaceTexture != null) {
                mSurfaceTexture = surfaceTexture;

                if (mISource != null) {
                    mISource.onStart();
                }
                if (mRenderer != null) {
                    mRenderer.setSurfaceTexture(mSurfaceTexture);
                }
            }
        }

        @Override
        public void updateTexMatrix(float[] texMatrix) {

        }
    }

    /**
     * Receives wrapper events. Every handler except onInitAudioFailed and onPushError uses the
     * postback form, so listener calls reach the main thread.
     */
    class CustomizedLiveStateCallback implements AbsLiveBroadcastWrapper.LiveStateCallback {
        @Override
        public void onInitAudioFailed(int code) {
            // Unlike the other handlers, this one calls the listener directly on the caller's
            // thread.
            updateErrorState(code);
            if (mListener != null) {
                mListener.onError(code);
            }
        }

        @Override
        public void onInitFailed() {
            updateErrorState(-300, true);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(-300);
                    }
                }
            });
        }

        @Override
        public void onConnFailed() {
            // A failure while STARTING or RESUMING becomes a retry with the state forced to
            // STOPPED. In any other state it becomes ERROR with code -400.
            if (mCurrentState == STATE_RESUMING) {
                reTryConnectionStream(-400, true, true);
            } else if (mCurrentState == STATE_STARTING) {
                reTryConnectionStream(-400, true, true);
            } else {
                updateErrorState(-400, true);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(-400);
                        }
                    }
                });
            }
        }


        @Override
        public void onConnSuccess() {
            // If a retry is running, updateState sets the counter to 0 and posts onRetryEnd(0)
            // before the state change.
            updateState(STATE_STARTED, true);
        }

        @Override
        public void onStartError(StartLiveException e) {
            updateErrorState(-500, true);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(-500);
                    }
                }
            });
        }

        @Override
        public void onPushError(int error) {
            // Only the error codes that handlePusherror lists lead to a retry.
            handlePusherror(error);

        }

        @Override
        public void onStatUpdate(final float inBitsPerSsec, final int avaragefps, final int droppedFrames, final float maxBytePerSec, final int rtmpQueueSize, final float realtimeVideoDropRatio) {
            // The drop check runs on the callback's thread; only the listener call is posted to
            // the main thread.
            handlePushingStatus(realtimeVideoDropRatio);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onPushUpdate(inBitsPerSsec, avaragefps, droppedFrames, maxBytePerSec, rtmpQueueSize, realtimeVideoDropRatio);
                    }
                }
            });
        }
    }

    /************  external data push interface implementation, begin  **********/
    class CustomizedPusher implements IExternalVideoFramePusher {
        @Override
        public void pushTextureFrame(int texture_id, int texture_target, int width, int height, int rotation, long timestamp, float[] transform_matrix) {

            // A changed size updates the stored size and asks for a resolution retry, and that
            // frame is not rendered. Example: with the default 480x360, a first 1280x720 frame
            // only records the size; the retry happens only if the state is STARTED.
            if (mExternalWidth != width || mExternalHeight != height) {
                mExternalWidth = width;
                mExternalHeight = height;
                mWeakHandler.obtainMessage(LiveMessage.BROADCAST_PUSH_STREAM_RESOLUTION_CHANGED.ordinal()).sendToTarget();
            } else {

                // Frames of the same size are rendered only once a surface texture and a renderer
                // both exist.
                if (mSurfaceTexture == null) return;
                if (mRenderer != null) {
                    mRenderer.updateFrame(texture_id);
                }
            }
        }

        @Override
        public void pushByteArrayFrame(byte[] image, int width, int height, int rotation, int imformat, long timestamp) {

        }

        @Override
        public void pushByteBufferFrame(ByteBuffer image, int width, int height, int rotation, int imformat, long timestamp) {

        }
    }
}
