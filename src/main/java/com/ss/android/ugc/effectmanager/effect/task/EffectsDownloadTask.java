/*
 * Downloads each effect in a list that is not already in the cache, and sends with message 17 the
 * effects that remain usable. downloadedEffects starts as a copy of the input list and loses each
 * effect whose download throws; effects already in the cache stay in it without a download. After
 * the whole list has been tried, the first exception is rethrown, and execute sends the remaining
 * list with that error, or with no error if none failed.
 */
package com.ss.android.ugc.effectmanager.effect.task;

import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.interfaces.ICache;
import com.ss.android.ugc.effectmanager.common.task.BaseTask;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.common.utils.EffectUtils;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.message.EffectListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EffectsDownloadTask extends BaseTask {

    private EffectContext sdkContext;
    private List<Effect> effects;
    private List<Effect> downloadedEffects;
    private ICache repository;
    private EffectConfiguration config;

    public EffectsDownloadTask(EffectContext context, List<Effect> effects, String operationKey, Handler handler) {
        super(handler, operationKey, "NETWORK");
        sdkContext = context;
        config = sdkContext.getEffectConfiguration();
        repository = context.getEffectConfiguration().getCache();
        this.effects = effects;
        downloadedEffects = new ArrayList<>();
        // A separate list, so removals on failure leave the caller's list intact; the effect
        // objects themselves are shared and get their paths set here.
        downloadedEffects.addAll(effects);
    }

    @Override
    public void execute() {
        try {
            downloadEffects(effects);
            sendMessage(17,
                    new EffectListResult(downloadedEffects, null));
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(17,
                    new EffectListResult(downloadedEffects, new ExceptionResult(e)));
        }
    }

    private void downloadEffects(List<Effect> effects) throws Exception {
        Exception failure = null;
        for (Effect effect : effects) {
            // Paths are filled in before the cache check, so effects already in the cache also get
            // the default paths when theirs are missing.
            if (TextUtils.isEmpty(effect.getZipPath()) || TextUtils.isEmpty(effect.getUnzipPath())) {
                effect.setZipPath(config.getEffectDir() + File.separator + effect.getId() + ".zip");
                effect.setUnzipPath(config.getEffectDir() + File.separator + effect.getId());
            }
            // The cache is looked up by effect id alone.
            if (!repository
                    .has(effect.getId())) {
                try {
                    EffectUtils.downloadEffect(config, effect);
                } catch (Exception e) {
                    // A failed effect is not reported as downloaded
                    downloadedEffects.remove(effect);
                    // Only the first failure is kept. Later failures still remove their effects,
                    // but their exceptions are dropped, and the loop goes on with the next effect.
                    if (failure == null) {
                        failure = e;
                    }
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
