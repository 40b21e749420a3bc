/*
 * Callback for string URLs that asks Fresco's image pipeline to prefetch each URL into the bitmap
 * cache, passing the application context as caller context. The pipeline is fetched once at
 * construction, so Fresco must already be initialized.
 */
package com.edu.android.common.preload;

import com.edu.android.common.app.AppContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Fresco Image preloader.
 *
 */
public class ImagePrefetcher implements Callback<String> {

  private ImagePipeline pipeline;

  public ImagePrefetcher() {
    pipeline = Fresco.getImagePipeline();
  }

  @Override
  public void onResult(String url) {
    ImageRequest request = ImageRequest.fromUri(url);
    pipeline.prefetchToBitmapCache(request, AppContext.getInstance());
  }
}
