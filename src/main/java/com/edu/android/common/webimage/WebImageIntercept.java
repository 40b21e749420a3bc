/*
 * Serves WebView image requests out of Fresco's main disk cache. intercept handles only URLs whose
 * suffix gives a MIME type: a cached image is returned as a file stream, otherwise a task on an
 * RxJava io thread prefetches it to disk, waits for the cache entry and copies the file into a
 * pipe whose reading end has already been returned. preload starts the same prefetch without
 * waiting, so a later intercept can hit the cache.
 */
package com.edu.android.common.webimage;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.bytedance.common.utility.h;
import com.edu.android.common.app.AppContext;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class WebImageIntercept {
    /**
     * Returns null when getMimeType gives nothing or a cache hit yields no file; otherwise returns
     * a response at once without waiting for any fetch.
     */
    public static WebResourceResponse intercept(final String url) throws Exception {
        String mimeType = getMimeType(url);
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        h.b("WebImageIntercept",
          "intercept mimeType = " + mimeType + " url = " + url);
        final Uri uri = Uri.parse(url);

        // Lookups use a SimpleCacheKey of the full URL string, so the prefetch below can satisfy
        // this check only if the pipeline stores entries under that same key.
        boolean onDisk = isCachedOnDisk(uri);
        if (onDisk) {
            h.b("WebImageIntercept", "image " + url + " onDisk true");
            File file = getCacheFile(uri);
            if (file != null) {
                h.b("WebImageIntercept", "cache file " + file.getAbsolutePath());
                // A FileNotFoundException from opening the file propagates out of intercept.
                return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(file));
            }
            return null;
        } else {
            h.b("WebImageIntercept", "image " + url + " onDisk false");
        }

        // The image is fetched in the background and streamed to the WebView through a pipe
        final PipedOutputStream pipedOut = new PipedOutputStream();
        // Connected before the background task starts writing; PipedInputStream's default buffer
        // is 1024 bytes, so the writer blocks until the reader makes room.
        PipedInputStream pipedInput = new PipedInputStream(pipedOut);
        // accept runs once on an io thread and reads the captured url and uri; the returned
        // Disposable is not kept.
        Single
          .just(url)
          .subscribeOn(Schedulers.io())
          .subscribe(new Consumer<String>() {
              @Override
              public void accept(String s) throws Exception {
                  ImageRequest imageRequest = ImageRequest.fromUri(url);
                  // waitForFinalResult blocks this io thread until the disk prefetch ends.
                  DataSource<Void> future =
                    Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, AppContext.getInstance());
                  try {
                      long start = System.currentTimeMillis();
                      DataSources.waitForFinalResult(future);
                      h.b("WebImageIntercept", "prefetch time = " + (
                        System.currentTimeMillis() - start));
                      h.b("WebImageIntercept", "preload done...");
                      // The pipe is closed with nothing written, so the reader sees an empty
                      // stream.
                      if (future.hasFailed()) {
                          pipedOut.close();
                          if (future.hasFailed()) {
                              h.b("WebImageIntercept", "preload error1...");
                          } else {
                              h.b("WebImageIntercept", "preload error0...");
                          }
                      } else {
                          // Wait up to 500 * 10 ms for the image to land in the disk cache
                          int n = 0;
                          // Only sleeps that complete increment n, so an interrupted sleep retries
                          // without using up the limit; the loop exits as soon as the entry
                          // appears.
                          while (!isCachedOnDisk(uri)) {
                              try {
                                  Thread.sleep(10);
                                  ++n;
                                  if (n < 500) {
                                      continue;
                                  }
                              } catch (Exception ignored) {
                                  continue;
                              }
                              break;
                          }

                          // n * 10 approximates the wait in milliseconds, e.g. 3 polls log 30.
                          h.b("WebImageIntercept", "prefetch wait time = " + n * 10);
                          File cacheFile = getCacheFile(uri);
                          // Every branch closes the pipe, so the reader reaches end of stream
                          // whether or not data was copied.
                          if (cacheFile != null && cacheFile.exists()) {
                              h.b("WebImageIntercept", "preload success...");
                              copyToStream(cacheFile, pipedOut);
                              pipedOut.close();
                          } else {
                              pipedOut.close();
                              h.b("WebImageIntercept", "preload error2...");
                          }
                      }
                  } catch (Throwable t) {
                      // Any failure, an interrupted wait included, is passed to h.c, and closing
                      // the pipe ends the reader's stream.
                      h.c("WebImageIntercept", "", t);
                      try {
                          pipedOut.close();
                      } catch (Exception ignored) {
                      }
                  }

              }
          });
        return new WebResourceResponse(mimeType, "utf-8", pipedInput);
    }

    /**
     * Copies in 4096-byte chunks; a read or write error stops the copy unreported, and dest stays
     * open for the caller to close.
     */
    private static void copyToStream(File src, OutputStream dest) {
        FileInputStream inputStream = null;
        int n;
        try {
            inputStream = new FileInputStream(src);
            byte[] buffer = new byte[4096];
            while ((n = inputStream.read(buffer)) > 0) {
                dest.write(buffer, 0, n);
            }
        } catch (Exception e) {
        } finally {
            if (null != inputStream)
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
        }

    }

    public static String getMimeType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String mimeType = "";
        if (url.endsWith(".jpeg") || url.endsWith(".jpg")) {
            mimeType = "image/jpeg";
        } else if (url.endsWith(".png")) {
            mimeType = "image/png";
        } else if (url.endsWith(".image")) {
            mimeType = "image/*";
        }
        return mimeType;
    }

    /**
     * Returns at once; the DataSource from the prefetch is dropped, so its completion and failure
     * go unobserved.
     */
    public static void preload(String url) {
        String mimeType = getMimeType(url);
        if (TextUtils.isEmpty(mimeType)) {
            return;
        }
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, AppContext.getInstance());
        h.b("WebImageIntercept", "preloadWebImage url = " + url);
    }

    /**
     * Null-safe, unlike getCacheFile.
     */
    public static boolean isCachedOnDisk(Uri uri) {
        if (uri == null) {
            return false;
        }
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(uri.toString()));
    }

    /**
     * Returns null when no resource exists; uri must be non-null, and the cast assumes the main
     * file cache returns FileBinaryResource objects.
     */
    public static File getCacheFile(Uri uri) {
        File file = null;
        FileBinaryResource resource =
          (FileBinaryResource) Fresco
            .getImagePipelineFactory()
            .getMainFileCache()
            .getResource(new SimpleCacheKey(uri.toString()));

        if (resource != null) {
            file = resource.getFile();
        }
        return file;
    }
}
