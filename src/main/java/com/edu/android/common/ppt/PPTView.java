/*
 * Loads one slide image per setUri call and passes Fresco's final-image and failure events to the
 * listener set beforehand.
 */
package com.edu.android.common.ppt;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.edu.android.common.image.ImageCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * The slide of a lesson: an image view of the slide's url (Fresco) that tells its listener when
 * the slide is shown or could not be loaded.
 */
public class PPTView extends SimpleDraweeView {
    private Uri uri;
    /**
     * Read only inside setUri, so setLoadListener must come first for the setting to apply to that
     * slide.
     */
    private boolean progressive;
    /**
     * Read when Fresco reports, not when setUri runs; while it is null, the slide's events are
     * dropped.
     */
    private ImageCallbacks.ImageListener listener;

    public PPTView(Context context) {
        super(context);
    }

    /** progressive: the slide is drawn while it loads. */
    public void setLoadListener(boolean progressive, ImageCallbacks.ImageListener listener) {
        this.progressive = progressive;
        this.listener = listener;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // Each call builds a new controller for the new uri; passing the current one lets Fresco
        // reuse it where it can.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(progressive).build())
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Fires once per loaded uri with the final image's info; intermediate
                        // progressive frames do not reach the listener.
                        if (listener != null) {
                            listener.onImageSet(imageInfo);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }
                })
                .build());
    }
}
