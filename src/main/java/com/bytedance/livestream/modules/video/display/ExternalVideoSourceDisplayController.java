/*
 * Display controller for frames that come from outside the camera: every camera, filter, sticker,
 * beauty, reshape, RTC and window-surface hook is a no-op, and only the GL setup, GL teardown and
 * destroy calls reach the base class, so stopping amounts to tearing down GL.
 */
package com.bytedance.livestream.modules.video.display;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class ExternalVideoSourceDisplayController extends AbsDisplayController {
    public ExternalVideoSourceDisplayController(AbsCamera camera, AssetManager assetManager, Context context){
        super(camera, assetManager, context);

    }


    @Override
    public void toggleFlashLight(boolean open) {

    }

    @Override
    public void switchCameraFacing() {

    }

    @Override
    public void switchMirror(boolean isFrontCamera) {

    }

    @Override
    public void setStop(boolean stop) {

    }

    @Override
    public int initVideoFilter(AssetManager assets, String vertex, String fragment, String cameraFilterName, boolean isFrontCamera) {
        // Returns 0 without creating any filter; all arguments are ignored.
        return 0;
    }

    @Override
    public void startRTC(boolean isClientRole, boolean isPublisher) {

    }

    @Override
    public void setRTCSurface(Surface surface) {

    }

    @Override
    public void setSticker(String stickerFilePath, boolean isFrontCamera) {

    }

    @Override
    public void unsetSticker() {

    }

    @Override
    public void setFilter(String res) {

    }

    @Override
    public void unsetFilter() {

    }

    @Override
    public void setFaceBeauty(float skinWhitening, float skinBuffing, int reshapeFactor, String beautyRes) {

    }

    @Override
    public void unsetFaceBeauty() {

    }

    @Override
    public void setFaceReshape(String reshapeRes, float reshapeRatio, float eyeRatio) {

    }

    @Override
    public void unsetFaceReshape() {

    }

    @Override
    public boolean isStopped() {
        // Reports not stopped even after stop() has run, since no stopped state is kept here.
        return false;
    }

    @Override
    public boolean isReady() {
        // Always reports not ready, whatever GL state the base class holds.
        return false;
    }

    @Override
    public void createWindowSurface(Surface surface) {

    }

    @Override
    public void destroyWindowSurface() {

    }

    @Override
    public void initGL(Surface surface, AssetManager assetManager, int width, int height, int initMode) {
        super.initGL(surface, assetManager, width, height, initMode);
    }

    @Override
    public void destroyGL() {
        super.destroyGL();

    }

    @Override
    public void stop() {
        // Stopping goes through this class's destroyGL override, which only forwards to the base,
        // so a subclass overriding destroyGL also changes what stop does.
        destroyGL();
    }

    @Override
    public void destroy(){
        super.destroy();

    }
}
