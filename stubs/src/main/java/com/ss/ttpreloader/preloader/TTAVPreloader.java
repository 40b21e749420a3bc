package com.ss.ttpreloader.preloader;

import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the vendor's native video preloader. Each task (a video id and a resolution code)
 * runs on the preloader's thread once start() was called: it fetches the play info from the data
 * source's URL (the app server's envelope, play info as "data"), downloads the stream of that
 * resolution (or of the nearest one the video has) into the cache folder, and reports the task
 * finished; getPreloaderItem then gives its item. A task that fails is reported with -1 and
 * gives no item. File cites are counted; close() stops the thread.
 */
public class TTAVPreloader {
    private final TTAVPreloaderConfig config;
    private final Map<String, Long> handles = new HashMap<String, Long>();
    private final Map<Long, TTAVPreloaderItem> items = new HashMap<Long, TTAVPreloaderItem>();
    private final Map<Long, Integer> cites = new HashMap<Long, Integer>();
    private ExecutorService worker;
    private TTAVPreloaderDataSource dataSource;
    private TTAVPreloaderListener listener;
    private long nextHandle = 1;

    public TTAVPreloader(TTAVPreloaderConfig config) {
        this.config = config;
    }

    public void setDataSource(TTAVPreloaderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setPreloaderListener(TTAVPreloaderListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (this.worker == null) {
            this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, "preloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public synchronized void close() {
        if (this.worker != null) {
            this.worker.shutdownNow();
            this.worker = null;
        }
    }

    /** Queues the video once per resolution; returns the task's handle, 0 when not started. */
    public synchronized long addTask(final String vid, final int resolution, int priority, Object extra, Object extra2) {
        String key = vid + "_" + resolution;
        Long known = this.handles.get(key);
        if (known != null) {
            return known;
        }
        if (this.worker == null) {
            return 0;
        }
        final long handle = this.nextHandle++;
        this.handles.put(key, handle);
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                TTAVPreloaderItem item = null;
                try {
                    item = load(vid, resolution);
                } catch (Exception e) {
                    log("preload " + vid + " failed: " + e);
                }
                synchronized (TTAVPreloader.this) {
                    if (item != null) {
                        items.put(handle, item);
                    }
                }
                if (listener != null) {
                    listener.onFinishTask(item == null ? -1 : 0, handle);
                }
            }
        });
        return handle;
    }

    /** The handle of the task for that video and resolution, 0 when there is none. */
    public synchronized long getTaskHandle(String vid, int resolution) {
        Long handle = this.handles.get(vid + "_" + resolution);
        return handle == null ? 0 : handle;
    }

    /** The item of a finished task, null while it runs or when it failed. */
    public synchronized TTAVPreloaderItem getPreloaderItem(long handle) {
        return this.items.get(handle);
    }

    public synchronized void retainFileCite(long handle) {
        Integer count = this.cites.get(handle);
        this.cites.put(handle, count == null ? 1 : count + 1);
    }

    public synchronized void releaseFileCite(long handle) {
        Integer count = this.cites.get(handle);
        if (count != null && count > 0) {
            this.cites.put(handle, count - 1);
        }
    }

    private TTAVPreloaderItem load(String vid, int resolution) throws Exception {
        JSONObject answer = new JSONObject(new String(read(new URL(this.dataSource.apiForFetcher(vid))), "UTF-8"));
        VideoModel model = new VideoModel(answer.getJSONObject("data"));
        TTAVPreloaderItem item = new TTAVPreloaderItem();
        item.mVideoID = vid;
        for (Resolution r : Resolution.values()) {
            String[] urls = model.allVideoURLs(r);
            if (urls != null && urls.length > 0) {
                item.mSupportResMask |= 2 << r.getIndex();
                if (item.mUrl == null || r.getIndex() <= resolution) {
                    item.mUrl = urls[0];
                    item.mResolution = r.getIndex();
                }
            }
        }
        if (item.mUrl == null) {
            throw new IllegalStateException("no stream");
        }
        item.mUrlTime = System.currentTimeMillis() / 1000L;
        item.mFileKey = vid + "_" + item.mResolution;
        File file = new File(this.config.mCachePath, item.mFileKey + ".ttmp");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(read(new URL(item.mUrl)));
        } finally {
            out.close();
        }
        item.mFilePath = file.getPath();
        log("preloaded " + vid + " into " + item.mFilePath);
        return item;
    }

    private static byte[] read(URL url) throws Exception {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void log(String msg) {
        if (this.listener != null) {
            this.listener.onLogInfo(0, 0, msg);
        }
    }
}
