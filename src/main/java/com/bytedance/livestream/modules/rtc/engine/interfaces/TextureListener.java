/*
 * Callback passed to Engine.createTexture and createSurface; receives the created Surface.
 */
package com.bytedance.livestream.modules.rtc.engine.interfaces;

import android.view.Surface;

public interface TextureListener {
    public void onSurfaceCreated(Surface surface);
}
