package com.edu.android.aikid.feedback;

import android.graphics.Bitmap;

/**
 * Told by FeedbackAdapter when the user taps a feedback's image: the image's path (its url), the
 * name of the screen it shows on, and the image when the adapter holds one (else null).
 */
public interface FeedbackImageCallback {
    /**
     * image may be null, and then path is its only source.
     */
    void openImagePreview(String path, String activityName, Bitmap image);
}
