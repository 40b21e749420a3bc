package com.edu.android.common.preload;

import com.edu.android.common.app.AppContext;
import com.facebook.imagepipeline.d.g;

/**
 * Fresco Image preloader.
 *
 */
public class ImagePrefetcher implements Callback<String> {

  private g pipeline;

  /**
   * The pipeline is fetched once per instance and reused for every URL.
   */
  public ImagePrefetcher() {
    pipeline = com.facebook.drawee.backends.pipeline.b_2.c();
  }

  @Override
  public void onResult(String url) {
    // Builds a request from the URL string and passes it to the pipeline together with the
    // application context.
    com.facebook.imagepipeline.request.a_2 request = com.facebook.imagepipeline.request.a_2.a(url);
    pipeline.a(request, AppContext.getInstance());
  }
}
