/*
 * Downloads one effect's zip, trying in order the urls taken from its file url model, then unzips
 * it. execute first sends message 42 with the effect, then message 15 with the outcome: the effect
 * on success, or an error for no urls, for cancellation or for a failed attempt. When either the
 * zip path or the unzip path is empty, both are set on the effect itself, under the configured
 * effect directory and named by the effect's id, so the caller's object is changed.
 */
package com.ss.android.ugc.effectmanager.effect.task;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.common.exception.UnzipException;
import com.ss.android.ugc.effectmanager.common.task.BaseTask;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.common.utils.EffectUtils;
import com.ss.android.ugc.effectmanager.common.utils.ZipUtils;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.message.EffectResult;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class EffectDownloadTask extends BaseTask {

    private Effect effect;
    private EffectContext sdkContext;
    private List<String> urls;
    private EffectConfiguration config;
    private int maxRetries;

    public EffectDownloadTask(Effect effect, EffectContext context, String operationKey, Handler handler) {
        super(handler, operationKey, "NETWORK");
        this.effect = effect;
        sdkContext = context;
        config = context.getEffectConfiguration();
        maxRetries = context.getEffectConfiguration().getRetryCount();
        urls = EffectUtils.getUrlList(effect.getFileUrl());
    }

    @Override
    public void execute() {
        // This is sent before any check, so receivers get the start notice even for an effect that
        // is then rejected.
        sendMessage(42, new EffectResult(effect, null));

        // Error 10003 covers both a null or empty url list and an empty url model.
        if (null == effect || urls == null || urls.isEmpty() || EffectUtils.isUrlModelEmpty(effect.getFileUrl())) {
            sendMessage(15,
                    new EffectResult(effect, new ExceptionResult(10003)));
        } else {
            // Try each url in turn until one succeeds
            for (int i = 0, len = urls.size(); i < len; i++) {
                // Cancellation is checked only between attempts, not while a download is in
                // progress.
                if (isCanceled()) {
                    sendMessage(15,
                            new EffectResult(effect, new ExceptionResult(10001)));
                    break;
                }

                try {
                    // If either path is missing, both are rebuilt: for effect id X they become the
                    // effect directory plus "/X.zip" and the effect directory plus "/X".
                    if (TextUtils.isEmpty(effect.getZipPath()) || TextUtils.isEmpty(effect.getUnzipPath())) {
                        effect.setZipPath(config.getEffectDir() + File.separator + effect.getId() + ".zip");
                        effect.setUnzipPath(config.getEffectDir() + File.separator + effect.getId());
                    }

                    // downloadEffect writes the zip and returns the task's own effect, or throws
                    // when no stream comes back.
                    Effect downloadedEffect = downloadEffect(urls.get(i), effect.getZipPath());
                    if (downloadedEffect != null) {
                        // The unzip runs inside the same try, so its failure is caught below and
                        // ends the task at once.
                        ZipUtils.unzip(downloadedEffect.getZipPath(),
                                downloadedEffect.getUnzipPath());
                        sendMessage(15,
                                new EffectResult(downloadedEffect, null));
                        return;
                    }

                } catch (Exception e) {
                    // Unzip failures are not retried with another url
                    if (i == len - 1 || (e instanceof UnzipException)) {
                        e.printStackTrace();
                        sendMessage(15,
                                new EffectResult(effect, new ExceptionResult(e)));
                        return;
                    }
                }
            }
        }
    }

    private Effect downloadEffect(String effectUrl, String savePath) throws Exception {
        String method = "GET";
        EffectRequest request = new EffectRequest(method, effectUrl);
        InputStream inputStream = sdkContext.getEffectConfiguration().getEffectNetWorker().download(request);
        if (null != inputStream) {
            EffectUtils.writeStreamToFile(inputStream, savePath);
        } else {
            // A null stream becomes an exception, so it takes the same retry path as a thrown
            // network error.
            throw new NetworkErrorException("Download error");
        }
        return effect;
    }
}
