package com.ss.android.ugc.effectmanager.common.utils;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.UrlModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the effect platform SDK's effect helpers: the download urls of an effect, writing a
 * download to a file, and a whole download (each url in turn, then unzipping).
 */
public class EffectUtils {
    public static List<String> getUrlList(UrlModel model) {
        List<String> urls = new ArrayList<>();
        if (model != null && model.getUrlList() != null) {
            urls.addAll(model.getUrlList());
        }
        return urls;
    }

    public static boolean isUrlModelEmpty(UrlModel model) {
        return getUrlList(model).isEmpty();
    }

    /** Writes the stream to the file (its folder made) and closes it. */
    public static void writeStreamToFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Downloads the effect's zip from the first url that answers and unzips it; else throws. */
    public static void downloadEffect(EffectConfiguration configuration, Effect effect) throws Exception {
        Exception failure = new IOException("no url for effect " + effect.getId());
        for (String url : getUrlList(effect.getFileUrl())) {
            try {
                InputStream in = configuration.getEffectNetWorker().download(new EffectRequest("GET", url));
                if (in == null) {
                    throw new IOException("download failed: " + url);
                }
                writeStreamToFile(in, effect.getZipPath());
                ZipUtils.unzip(effect.getZipPath(), effect.getUnzipPath());
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        throw failure;
    }
}
