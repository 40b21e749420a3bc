package com.bytedance.livestream.modules.rtc.engine.interfaces;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;

import com.bytedance.livestream.modules.rtc.engine.CustomizedVideoCompositingLayout;
import com.bytedance.livestream.modules.rtc.engine.RTCEngineEventHandler;
import com.bytedance.livestream.modules.rtc.engine.VideoCanvasWrapper;

/**
 * Engine provides all RTC-related capabilities.
 */
public interface Engine {

    /**
     * Gets the version information of the current Audio/Video RTC SDK.
     *
     * @return the current SDK version
     */
    String getSdkVersion();

    /**
     * Get the version information of the current Audio/Video RTC MediaEngine.
     *
     * @return the current MediaEngine version
     */
    String getMediaEngineVersion();

    /**
     * Gets the ID of this call.
     *
     * When a call is in progress (the call starts with joinChannel and ends with
     * leaveChannel),it supports using this method to get the ID of the call.
     *
     * @return the ID of this call
     */
    String getCallId();

    /**
     * Rates a call.
     *
     * @param callId
     *      ID of the call
     * @param rating
     *      rating of the call
     * @param description
     *      description of the call
     * @return
     *      int errorcode
     */
    int rate(String callId, int rating, String description);

    /**
     * Complains about the quality of a call.
     *
     * @param callId
     *      ID of the call
     * @param description
     *      description of the call
     * @return
     *      int errorcode
     */
    int complain(String callId, String description);

    /**
     * destroy rtc engine.
     */
    void destroy();

    /**
     * Callback interface passed to initEngine so the caller learns the outcome of engine creation.
     */
    interface onEngineListener{
        /**
         * Receives the result code of engine creation. Only this signature is fixed here; which
         * codes mean success is left to the implementing engine.
         */
        void onCreated(int code);
    }

    /**
     * Initializes the Engine.
     *
     * This method create the RTC Engine.
     *
     * @param context
     *      Android Context
     * @param appId
     *      RTC App ID
     * @param communicationControlMode
     *      RTC Communication Mode
     * @param enableSignalEvent
     *      Enable SignalEvent
     * @param listener
     *      Engine's callback listener
     * @return
     *      int errorCode
     */
    int initEngine(Context context, int appId, int communicationControlMode,
                   boolean enableSignalEvent, onEngineListener listener);

    /**
     * add Engine's event handler.
     *
     * @param handler
     *      event handler
     */
    void addEventHandler(RTCEngineEventHandler handler);

    /**
     * remove Engine's event handler
     *
     * @param handler
     *      event handler
     */
    void removeEventHandler(RTCEngineEventHandler handler);

    /**
     * Sets the Engine's channel profile.
     * @param profile
     *      channel property
     * @return
     *      int errorCode
     */
    int setChannelProfile(int profile);

    /**
     * Users' role setting after joining the channel.
     *
     * @param role
     *      users' role
     * @param permissionKey
     *      A temporary token for viewers to watch video streams
     * @return
     *      int errorcode
     */
    int setClientRole(int role , String permissionKey);

    /**
     * Joins a channel with specified uid.
     *
     * @param token
     *      Message authentication
     * @param channelName
     *      channel name
     * @param optionalInfo
     *      optional Info
     * @param optionalUid
     *      user id
     * @return
     *      int errorcode
     */
    int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    /**
     * Quits a channel.
     *
     * @param channelName
     *      channel name
     * @return
     *      int errorcode
     */
    int leaveChannel(String channelName);

    /**
     * Refreshes the status of the recording service.
     */
    int refreshRecordingServiceStatus();

    /**
     * Renews the channel key.
     *
     * @param token
     *      New token to renew for the channel
     * @return
     *      int errorcode
     */
    int renewChannelKey(String token);

    /**
     * Enables audio module.
     * @return
     *      int errorcode
     */
    int enableAudio();

    /**
     * Disable audio module.
     *
     * @return
     *      int errorcode
     */
    int disableAudio();

    /**
     * Enables video module.
     *
     * @return
     *      int errorcode
     */
    int enableVideo();

    /**
     * The default Video mode.
     *
     * @param config
     *      Video profile index
     * @param swapWidthAndHeight
     *      Whether to swap between width and height
     * @return
     *      int errorcode
     */
    int setVideoProfile(int config, boolean swapWidthAndHeight);

    /**
     * Sets the video quality preference.
     *
     * @param preferFrameRateOverImageQuality
     *      Whether to prefer frame rate over image quality
     * @return
     *      int errorcode
     */
    int setVideoQualityParameters(boolean preferFrameRateOverImageQuality);

    /**
     * Disables video module.
     * @return
     *      int errorcode
     */
    int disableVideo();

    /**
     * Prepare for Video Capture.
     * @return
     *      int errorcode
     */
    int startPreview();

    /**
     * Stop Video Capture.
     * @return
     *      int errorcode
     */
    int stopPreview();

    /**
     * Creates a view for video rendering.
     *
     * @param context
     *      Android Context
     * @return
     *      render view
     */
    SurfaceView CreateRendererView(Context context);

    /**
     * Sets video AD render view
     *
     * @param local
     *      Whether to set up the local video display window
     * @param view
     *      video view
     * @param uid
     *      optional remote user uid
     */
    void preview(boolean local, SurfaceView view, int uid);

    /**
     * create custom texture view.
     * @param videoWidth
     * @param videoHeight
     * @param listener
     * @return SurfaceTexture
     */
    SurfaceTexture createTexture(int videoWidth, int videoHeight, TextureListener listener);

    /**
     * destroy created texture.
     */
    void destroyTexture();

    /**
     * set video view render mode
     * @param mode
     * @return int
     */
    int setLocalRenderMode(int mode);

    /**
     * Custom collection interface
     *
     * @param externalVideoSource
     *      Specify the custom acquisition style
     * @param useTexture
     *      Whether to use texture mode
     * @param sourceWithAlpha
     *      Source data transparency channel enable
     */
    void setExternalVideoSource(boolean externalVideoSource, boolean useTexture, boolean sourceWithAlpha);

    /**
     * Starts the lastmile network detection function.
     *
     * @return
     *      int errorcode
     */
    int enableLastmileTest();

    /**
     * Stops the lastmile network detection function.
     *
     * @return
     *      int errorcode
     */
    int disableLastmileTest();

    /**
     * Starts the audio echo test.
     *
     * @return
     *      int errorcode
     */
    int startEchoTest();

    /**
     * Stop testing the audio function.
     *
     * @return
     *      int errorcode
     */
    int stopEchoTest();

    /**
     * Puts the video view of a specified local or remote user
     * at the top or the bottom of the Z-order.
     *
     * @param upUid
     *      User id (0 means the local user)
     * @param downUid
     *      User id (0 means the local user)
     */
    void switchView(int upUid, int downUid);

    /**
     * Sets the log output filter.
     *
     * @param filter
     *      log output level
     * @return
     *      int errorcode
     */
    int setLogFilter(int filter);

    /**
     * Sets the low-level log file.
     *
     * @param filePath
     *      log file path
     * @return
     *      int errorcode
     */
    int setLogFile(String filePath);

    /**
     * Getting the coding capability and recommended parameters of a device.
     *
     * @return
     *      int recommended Encoder Type
     */
    int getRecommendedEncoderType();

    /**
     * Mute /Unmute the local audio stream.
     *
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * Mute all remote audio streams.
     *
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteAllRemoteAudioStreams(boolean mute);

    /**
     * Mute a specified remote user's audio stream.
     *
     * @param uid
     *      User id
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteRemoteAudioStream(int uid, boolean mute);

    /**
     * Mute the local video stream.
     *
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteLocalVideoStream(boolean mute);

    /**
     * Mute all remote video streams.
     *
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteAllRemoteVideoStreams(boolean mute);

    /**
     * Mute a specified remote user's video stream.
     *
     * @param uid
     *      User id
     * @param mute
     *      Mute flag
     * @return
     *      int errorcode
     */
    int muteRemoteVideoStream(int uid, boolean mute);

    /**
     * Sets which video stream a user wants to subscribe to:
     * the high video stream,or the low video stream,
     * or dynamically switch between the high and low stream.
     *
     * @param uid
     *      User id
     * @param streamType
     *      The properties of the stream
     * @return
     *      int errorcode
     */
    int setRemoteVideoStreamType(int uid, int streamType);

    /**
     * Enables or disables the dual-stream mode.
     *
     * @param enabled
     *      Turns on or turns off the two-stream mode
     * @return
     *      int errorcode
     */
    int enableDualStreamMode(boolean enabled);

    /**
     * Set a remote user's video render mode
     *
     * @param renderMode
     *      Remote video render mode
     * @param user_id
     *      User id
     * @return
     *      int errorcode
     */
    int setRemoteRenderMode(int renderMode, int user_id);

    /**
     * Whether to open EnableLocalVideo
     * @param enabled
     * @return int
     */
    int enableLocalVideo(boolean enabled);

    /**
     * Gets the native engine handle.
     *
     * @return
     *      native handle
     */
    long getNativeHandle();

    /**
     * Set rtc encryption type
     *
     * @param mode
     *      encryption mode
     * @return
     *      code
     */
    int setEncryptionMode(String mode);

    /**
     * Set rtc encryption secret
     *
     * @param secret
     *      encryption secret
     * @return
     *      code
     */
    int setEncryptionSecret(String secret);

    /**
     * The SDK configuration parameters.
     *
     * @param params
     *      Key Json serialization
     * @return
     *      int errorcode
     */
    int setParameters(String params);

    /**
     * Set audio quality
     *
     * @param highQualityMode
     *      Hi-Fi quality mode
     * @param stereo
     *      Stereo channel
     * @param fullBand
     *      full band
     * @return
     *      int errorcode
     */
    int setHighQualityAudioParameters(boolean highQualityMode, boolean stereo, boolean fullBand);

    /**
     * Select audio routing to speakerphone
     *
     * @param enable
     *      Enable flag
     * @return
     *      int errorcode
     */
    int setEnableSpeakerphone(boolean enable);

    /**
     * To query whether speakerphone is enabled, ie whether audio routed to speakerphone
     *
     * @return
     *      audio routed to speakerphone, if True
     */
    boolean isSpeakerphoneEnabled();

    /**
     * Sets the volume of the speaker.
     *
     * @param volume
     *      The speaker's volume.
     * @return
     *      int errorcode
     */
    int setSpeakerphoneVolume(int volume);

    /**
     * Sets whether the default audio route is the speakerphone.
     *
     * @param enabled
     *      Whether to route audio to the speakerphone by default
     *
     * @return
     *      int errorcode
     */
    int setDefaultAudioRoutetoSpeakerphone(boolean enabled);

    /**
     * Enable/disable local audio Statistic Information callback
     *
     * @param interval
     *      the interval of the callback
     * @param smooth
     *      smoothing factor used in audio volume calculation
     * @return
     *      int errorcode
     */
    int enableAudioVolumeIndication(int interval, int smooth);

    /**
     * Enable or disable InEarMonitoring function
     *
     * @param enabled
     *      Whether to enable inEarMonitoring
     * @return
     *      int errorcode
     */
    int enableInEarMonitoring(boolean enabled);

    /**
     * Uses an external audio device.
     *
     * @return
     *      int errorcode
     */
    int useExternalAudioDevice();

    /**
     * Sets the audio frame parameters for recording.
     *
     * @param sdk_options
     *      The internal reserved field
     * @param audioCodecType
     *      audio codec type
     * @param quality
     *      quality
     * @param samplesPerCall
     *      samples per call
     *
     * @return
     *      int errorcode
     */
    int setRecordingAudioFrameParameters(int sdk_options, int audioCodecType,int quality, int samplesPerCall);

    /**
     * Sets the audio frame parameters for playback.
     *
     * @param audioType
     *      Customized audio codec
     * @param sampleRate
     *      sample Rate
     * @param channel
     *      channel
     * @param fps
     *      Audio encoding frame rate
     * @return
     *      int errorcode
     */
    int setPlaybackAudioFrameParameters(int audioType, int sampleRate, int channel, int fps);

    /**
     * Sets the mixed sound parameters in the channel callback.
     *
     * @param sampleRate
     *      The SDK sampling rate (Hz)
     * @param samplesPerCall
     *      The number of samples
     * @return
     *      int errorcode
     */
    int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall);

    /**
     * Starts playing and mixing the music file.
     *
     * @param filePath
     *      The file path, including the filename extensions
     * @param loop
     *      Whether to play the audio file in a loop
     * @param sendToRemote
     *      Whether to send the audio file to participants
     * @param cycle
     *      The number of times the audio effect is played
     * @return
     *      int errorcode
     */
    int startAudioMixing(String filePath, boolean loop, boolean sendToRemote, int cycle);

    /**
     * Stops playing and mixing the music file.
     * @return
     *      int errorcode
     */
    int stopAudioMixing();

    /**
     * Pauses playing and mixing the music file.
     * @return
     *      int errorcode
     */
    int pauseAudioMixing();

    /**
     * Resumes playing the mixing music file.
     * @return
     *      int errorcode
     */
    int resumeAudioMixing();

    /**
     * Adjusts the volume during audio mixing.
     *
     * @param volume
     *      The audio mixing volume
     *
     * @return
     *      int errorcode
     */
    int adjustAudioMixingVolume(int volume);

    /**
     * Adjusts the recording volume.
     *
     * @param volume
     *      The recording volume
     * @return
     *      int errorcode
     */
    int adjustRecordingSignalVolume(int volume);

    /**
     * Adjusts the volume of all remote users.
     *
     * @param volume
     *      The playback volume
     * @return
     *      int errorcode
     */
    int adjustPlaybackSignalVolume(int volume);

    /**
     * Gets the duration of a music file.
     *
     * @return
     *      duration of the music file
     */
    int getAudioMixingDuration();

    /**
     * Gets the playback position (ms) of a music file.
     *
     * @return
     *      playback position
     */
    int getAudioMixingCurrentPosition();

    /**
     * Sets the playback position of a music file to a different starting position
     * (the default plays from the beginning).
     *
     * @param pos
     *      New playing position(ms)
     * @return
     *      int errorcode
     */
    int setAudioMixingPosition(int pos);

    /**
     * Get the sound effect engine
     *
     * @return
     *      audio effect manager
     */
    IAudioEffectManagerInterface getAudioEffectManager();

    /**
     * Registers an audio observer object.
     *
     * @param observer
     *      Audio observer
     * @return
     *      int errorcode
     */
    int registerAudioFrameObserver(IAudioFrameObserverInterface observer);

    /**
     * Gets error description.
     *
     * @param errorCode
     *      Error code
     * @return
     *      error description
     */
    String getErrorDescription(int errorCode);

    /**
     * Enables or disables audio quality indication.
     *
     * @param enabled
     *      Enable  flag
     * @return
     *      int errorcode
     */
    int enableAudioQualityIndication(boolean enabled);

    /**
     * Switches the camera during a call.
     *
     * @return
     *      int errorcode
     */
    int switchCamera();

    /**
     * Sends messages across multiple data streams within the current channel.
     *
     * @param streamId
     *      Data stream IDSend
     * @param bytes
     *      Bytes from the message that the user sends
     * @return
     *      int errorcode
     */
    int sendStreamMessage(int streamId, byte[] bytes);

    /**
     * set the stream push related parameters.
     *
     * @param layout
     *      Use customized video layout.
     * @return
     *      code
     */
    int setVideoCompositingLayout(CustomizedVideoCompositingLayout layout);

    /**
     * Clear oneself define set stream push related parameters
     * of the mix flow parameters
     *
     * @return
     *      int errorcode
     */
    int clearVideoCompositingLayout();

    /**
     * Create a data stream.
     *
     * @param reliable
     *      Whether the receiver is guaranteed to receive data.
     * @param ordered
     *      Whether the receiver receives the data in the sent order.
     *
     * @return
     *      A streamId to indicate the created data stream.
     *      If the return value is less than 0, error
     */
    int createDataStream(boolean reliable, boolean ordered);

    /**
     * Sets up the local video view
     * @param renderMode
     *      local video canvas
     * @return
     */
    int setupLocalVideo(VideoCanvasWrapper renderMode);

    /**
     * Sets up a remote video view
     * @param canvas
     *      remote video canvas
     * @return
     *      int errorcode
     */
    int setupRemoteVideo(VideoCanvasWrapper canvas);

    /**
     * Enables or disables the high-performance Wi-Fi mode.
     *
     * @param enabled
     *      Whether to enable the high-performance Wi-Fi mode
     *
     * @return
     *      true if succeeded
     */
    boolean enableHighPerfWifiMode(boolean enabled);

    /**
     * Start recording.
     * @param channelId
     * @return
     */
    int startRecordingService(String channelId);

    /**
     * Stop recording.
     * @param channelId
     * @return
     */
    int stopRecordingService(String channelId);

    /**
     * start play stream.
     * @param url
     * @return
     */
    int startPlayingStream(String url);

    /**
     * Stop play stream.
     * @return
     */
    int stopPlayingStream();

    /**
     * Start audio record.
     * @param path
     * @return
     */
    int startAudioRecording(String path);

    /**
     * Stop audio record.
     * @return
     */
    int stopAudioRecording();

    /**
     * Whether to monitor headset events.
     * @param enabled
     *      Whether to monitor
     */
    @Deprecated
    void monitorHeadsetEvent(boolean enabled);

    /**
     * Whether to monitor Bluetooth event.
     * @param enabled
     */
    @Deprecated
    void monitorBluetoothHeadsetEvent(boolean enabled);

    /**
     * Whether to give priority to headphones
     * @param enabled
     */
    @Deprecated
    void setPreferHeadset(boolean enabled);

    /**
     * Monitor connection related events
     * @param enabled
     */
    void monitorConnectionEvent(boolean enabled);

    /**
     * Turns interoperability with web SDK clients on or off, and returns an int result code like
     * the other setters.
     */
    int enableWebSdkInteroperability(boolean enabled);

    /**
     * Reports whether texture input can be used, so a caller can check before passing useTexture
     * to setExternalVideoSource.
     */
    boolean isTexSupported();

    /**
     * Reports whether frames can be encoded straight from a texture. It is queried apart from
     * isTexSupported, so one can be true while the other is false.
     */
    boolean isTextureEncodeSupported();

    /**
     * Creates a Surface whose type and format are chosen by the caller. The listener is handed a
     * Surface through onSurfaceCreated, so callers should take the Surface from there and not only
     * from the return value.
     */
    Surface createSurface(int type, int format, TextureListener listener);

    /**
     * Overload without type and format; the implementation chooses them.
     */
    Surface createSurface(TextureListener listener);

    /**
     * Read counterpart of setParameters: looks up one named parameter, with extra arguments passed
     * as a String, and returns the value as a String.
     */
    String getParameter(String parameter, String args);

}
