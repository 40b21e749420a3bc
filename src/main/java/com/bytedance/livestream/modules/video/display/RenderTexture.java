package com.bytedance.livestream.modules.video.display;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import com.bytedance.livestream.modules.video.render.EglCore;
import com.bytedance.livestream.modules.video.render.Filter;
import com.bytedance.livestream.modules.video.render.WindowSurface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Renderer thread that draws shared-context textures into a TextureView's SurfaceTexture, one
 * frame per updateFrame() handoff.
 */
public class RenderTexture extends Thread implements TextureView.SurfaceTextureListener {
    private static final String TAG = RenderTexture.class.getSimpleName();

    private Object mLock = new Object();    // guards mSurfaceTexture, mDone
    private Object mLock2 = new Object();    // hands frames between updateFrame() and the renderer thread
    private SurfaceTexture mSurfaceTexture;
    private EGLContext mSharedContext = null;

    private EglCore mEglCore;

    private volatile boolean mDone = false;

    /**
     * Static, so every instance shares one filter, texture id and ready flag; only one renderer
     * should be active at a time.
     */
    static Filter filter;

    private static int mTextureId = -1;
    private static volatile boolean mIsReady = false;

    private static volatile boolean sReleaseInCallback = true;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mMode = 0;

    public RenderTexture(EGLContext sharedContext) {
        super("TextureViewGL Renderer");
        mSharedContext = sharedContext;
    }

    public RenderTexture(EGLContext sharedContext, int width, int height, int mode) {
        super("TextureViewGL Renderer");
        mSharedContext = sharedContext;
        this.mWidth = width;
        this.mHeight = height;
        this.mMode = mode;
    }

    /**
     * Blocks the calling thread until the renderer has drawn this texture and called notifyAll;
     * returns at once after halt.
     */
    public void updateFrame(final int tid) {
        if (mDone) {
            return;
        }
        synchronized (mLock) {
            if (mSurfaceTexture == null || mSharedContext == null
                    || mSharedContext == EGL10.EGL_NO_CONTEXT) {
                return;
            }
        }
        synchronized (mLock2) {
            mTextureId = tid;
            mIsReady = true;
            mLock2.notifyAll();

            try {
                // A spurious wakeup or the renderer's notify can end the wait before this texture
                // is drawn; there is no loop on mIsReady.
                mLock2.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return;
        }
    }


    @Override
    public void run() {
        while (true) {
            SurfaceTexture surface = null;

            // Latch the SurfaceTexture when it becomes available.  We have to wait for
            // the TextureView to create it.
            synchronized (mLock) {
                // Waits until a surface is handed in (with a shared context) or halt is called;
                // mDone is checked first so halt wins over a pending surface.
                while (!mDone && ((surface = mSurfaceTexture) == null || mSharedContext == null
                        || mSharedContext == EGL10.EGL_NO_CONTEXT)) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) {
                        throw new RuntimeException(ie);     // not expected
                    }
                }
                if (mDone) {
                    break;
                }
            }
            // With no shared context nothing is drawn; the wait above lasts until halt.
            if (mSharedContext != null && mSharedContext != EGL10.EGL_NO_CONTEXT) {
                mEglCore = new EglCore(mSharedContext, 2);
                WindowSurface windowSurface = new WindowSurface(mEglCore, mSurfaceTexture);
                windowSurface.makeCurrent();

                // The filter must be created after makeCurrent so its GL objects live in this
                // thread's context.
                filter = new Filter(mWidth, mHeight, mMode);
                filter.init();

                // Render frames until we're told to stop or the SurfaceTexture is destroyed.
                doAnimation(windowSurface);
                // The window surface is released before the EGL core it was made from.
                windowSurface.release();
                mEglCore.release();
            }

            // When false, the TextureView leaves the SurfaceTexture to this thread, so it is
            // released here after rendering ends.
            if (!sReleaseInCallback) {
                Log.i(TAG, "Releasing SurfaceTexture in renderer thread");
                surface.release();
            }
        }

    }

    /**
     * Draws one frame per handoff from updateFrame() until the thread is halted or the
     * SurfaceTexture is destroyed.  You must call this from the renderer thread.
     */
    private void doAnimation(WindowSurface eglSurface) {
        while (true) {
            synchronized (mLock) {
                if (mSurfaceTexture == null) {
                    break;
                }
                if (mDone) {
                    break;
                }
            }
            // Draws the latest handed-in texture, then wakes updateFrame and waits for the next
            // frame or for halt.
            synchronized (mLock2) {
                filter.drawFrame(mTextureId);

                eglSurface.swapBuffers();

                mIsReady = false;

                mLock2.notifyAll();
                try {
                    mLock2.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (mLock2) {
            mLock2.notifyAll();
        }
    }

    /**
     * Hands a new SurfaceTexture to the renderer thread.
     */
    public void setSurfaceTexture(SurfaceTexture st) {
        if (st != null) {
            // Setting the same texture again does not wake the thread.
            if (st != mSurfaceTexture) {
                synchronized (mLock) {
                    mSurfaceTexture = st;
                    mLock.notify();
                }
            }
        }
    }

    /**
     * Tells the thread to stop running.
     */
    public void halt() {
        synchronized (mLock) {
            mDone = true;
            mLock.notify();
        }

        // Wakes both updateFrame callers and the draw loop so neither stays blocked after halt.
        synchronized (mLock2) {
            mLock2.notifyAll();
        }

        if (mTextureId != -1) {
            // glDeleteTextures only works with a current GL context on the calling thread.
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }

        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }

    @Override // will be called on UI thread
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        synchronized (mLock) {
            mSurfaceTexture = st;
            mLock.notify();
        }
    }

    @Override // will be called on UI thread
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Clearing the reference makes doAnimation leave its loop on its next pass.
        synchronized (mLock) {
            mSurfaceTexture = null;
        }

        // We set the SurfaceTexture reference to null to tell the Renderer thread that it
        // needs to stop.
        if (sReleaseInCallback) {
            Log.i(TAG, "Allowing TextureView to release SurfaceTexture");
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return sReleaseInCallback;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
