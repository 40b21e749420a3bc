/*
 * Declares a listener that receives image-load progress, the resulting ImageInfo, or the failure
 * that ended loading.
 */
package com.edu.android.common.image;

import com.facebook.imagepipeline.image.ImageInfo;

public interface ImageCallbacks {

    public interface ImageListener {
        void onProgress(int progress);

        void onImageSet(ImageInfo image);

        void onFailure(Throwable throwable);
    }

}
