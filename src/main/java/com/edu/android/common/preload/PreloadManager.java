/*
 * Wraps a single video preloader that is created eagerly when the class loads. It caches into the
 * app's external prefetch folder and resolves fetcher API URLs through ApiUrlBuilder. Each public
 * method forwards to the preloader and does nothing, or returns 0 or null, while it is null, which
 * happens when the folder is unavailable or the preloader constructor throws. preload reads two
 * video URLs from settings and queues them at SuperHigh resolution.
 */
package com.edu.android.common.preload;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.h;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.widget.ApiUrlBuilder;
import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttpreloader.preloader.TTAVPreloader;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

import java.io.File;

public class PreloadManager {

    public TTAVPreloader preloader;
    private static PreloadManager sInstance = new PreloadManager();

    private PreloadManager() {
        TTAVPreloaderConfig config = new TTAVPreloaderConfig();
        File file = AppContext.getInstance().getExternalFilesDir("prefetch");
        // getExternalFilesDir can return null when external storage is unavailable; construction
        // then stops with preloader left null.
        if (file == null) {
            h.d("TTAVPreloaderManager", "get prefetch folder failed");
            return;
        }
        if (!file.exists()) {
            // The mkdir result is not checked; the path is used either way.
            file.mkdir();
        }
        config.mCachePath = file.getPath();
        h.b("TTAVPreloaderManager", "prefetch cache folder is " + config.mCachePath);
        try {
            preloader = new TTAVPreloader(config);
            preloader.setDataSource(new TTAVPreloaderDataSource() {
                @Override
                public String apiForFetcher(String s) {
                    return ApiUrlBuilder.build(s);
                }
            });
            preloader.setPreloaderListener(new TTAVPreloaderListener() {
                @Override
                public void onLogInfo(int i, int i1, String s) {
                }

                @Override
                public void onFinishTask(int i, long l) {
                }
            });
            // If a setter or start throws, preloader stays assigned, so later calls still reach
            // it.
            preloader.start();
        } catch (Exception e) {
            e.printStackTrace();
            h.e("TTAVPreloaderManager", "prefetch exception " + e.toString());
        }
    }

    public static PreloadManager getInstance() {

        return sInstance;
    }

    /**
     * Home start's warm-up, called off the main thread: creates the preloader (on first use of
     * this class) and prefetches the two videos that the app's settings name, the app intro and
     * the class guide.
     */
    public void preload() {
        SharedPreferences settings = PreferenceStore.getSettingPrefs(AppContext.getInstance());
        // Missing keys default to the empty string, which prefetch skips.
        prefetch(settings.getString("app_intro_video", ""));
        prefetch(settings.getString("class_guide_video", ""));
    }

    public void prefetch(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (preloader != null) {
            // Every URL is queued at the SuperHigh resolution index, regardless of the caller.
            preloader.addTask(url, Resolution.SuperHigh.getIndex(), 0, null, null);
        }
    }

    public void release(long taskHandle) {
        if (preloader != null) {
            preloader.releaseFileCite(taskHandle);
        }
    }

    /**
     * The returned handle is the value that getItem, retain and release take; the result is 0 when
     * there is no preloader.
     */
    public long getTaskHandle(String url, int resolution) {
        long result = 0;
        if (preloader != null) {
            result = preloader.getTaskHandle(url, resolution);
        }

        return result;
    }

    public TTAVPreloaderItem getItem(long taskHandle) {
        TTAVPreloaderItem result = null;
        if (preloader != null) {
            result = preloader.getPreloaderItem(taskHandle);
        }

        return result;
    }

    public void retain(long taskHandle) {
        if (preloader != null) {
            preloader.retainFileCite(taskHandle);
        }
    }
}
