package com.edu.android.common.image;

import com.facebook.imagepipeline.h.f;

public interface ImageCallbacks {

    /**
     * Listener for one image load, with callbacks for progress, the loaded image and failure.
     */
    public interface ImageListener {
        void onProgress(int progress);

        void onImageSet(f image);

        void onFailure(Throwable throwable);
    }

}
