/*
 * Produces a channel response for one channel id, read from the cache under "effectchannel" plus
 * the id and, optionally, refreshed from the network first. execute runs in a fixed order: an
 * optional download saved to the cache, a cache read, JSON conversion into a channel model, a
 * validity check, then building the response against the effect directory. Every outcome is sent
 * as a ChannelResponseResult. A cache miss, a null conversion and an invalid model all give the
 * same error 10004, with a response built only from the id.
 */
package com.ss.android.ugc.effectmanager.effect.task;

import android.os.Handler;

import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.common.interfaces.ICache;
import com.ss.android.ugc.effectmanager.common.interfaces.IJsonConverter;
import com.ss.android.ugc.effectmanager.common.task.BaseTask;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.common.utils.SdkUrlUtils;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.model.BuildEffectChannelResponse;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelModel;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;
import com.ss.android.ugc.effectmanager.effect.message.ChannelResponseResult;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads a channel from the local cache; with forceUpdate it first fetches the channel anew from the
 * platform into the cache. The result is reported with message 14.
 */
public class ChannelLoadTask extends BaseTask {

    private EffectContext sdkContext;
    /**
     * The cache and the JSON converter are taken from the configuration once, at construction, and
     * are used for the whole run.
     */
    private ICache cache;
    private IJsonConverter parser;
    private String effectChannelId;
    private boolean forceUpdate;

    public ChannelLoadTask(EffectContext context, String effectChannelId, String operationKey,
                           Handler handler, boolean forceUpdate) {
        super(handler, operationKey, "NETWORK");
        this.effectChannelId = effectChannelId;
        this.forceUpdate = forceUpdate;
        sdkContext = context;
        this.cache = sdkContext.getEffectConfiguration().getCache();
        this.parser = sdkContext.getEffectConfiguration().getJsonConverter();
    }

    @Override
    public void execute() {
        // CheckChannelUpdateTask reads the same key format, so a channel saved here is the one
        // that task takes its cached version from.
        String cacheKey = "effectchannel" + effectChannelId;
        // A failed fetch leaves the cached channel, if any, to be read.
        if (forceUpdate) {
            try {
                InputStream channel = sdkContext.getEffectConfiguration().getEffectNetWorker()
                        .download(buildChannelRequest());
                // A null stream leaves the cache untouched rather than overwriting an earlier
                // copy.
                if (channel != null) {
                    cache.save(cacheKey, channel);
                }
            } catch (Exception e) {
                // The exception is only printed and no message is sent here, so the caller hears
                // of the failure only if the cache read below also finds nothing.
                e.printStackTrace();
            }
        }
        InputStream fis = cache.queryToStream(cacheKey);

        // With forceUpdate, this also covers a fetch that failed or returned null when no earlier
        // copy existed.
        if (null == fis) {
            sendMessage(14,
                    new ChannelResponseResult(new EffectChannelResponse(effectChannelId),
                            new ExceptionResult(10004)));
            return;
        }

        EffectChannelModel effectChannelModel =
                parser.convertJsonToObj(fis, EffectChannelModel.class);


        // A null model from the converter is reported with the same code 10004 as a cache miss, so
        // receivers cannot tell the two apart.
        if (null == effectChannelModel) {
            sendMessage(14,
                    new ChannelResponseResult(new EffectChannelResponse(effectChannelId),
                            new ExceptionResult(10004)));
            return;
        }

        // A parsed model that fails checkValued is rejected the same way, so no response is ever
        // built from it.
        if(!effectChannelModel.checkValued()){
             sendMessage(14,
                    new ChannelResponseResult(new EffectChannelResponse(effectChannelId),
                            new ExceptionResult(10004)));
            return;
        }
        // The builder gets the channel id and the absolute path of the configured effect
        // directory.
        BuildEffectChannelResponse builder = new BuildEffectChannelResponse(effectChannelId, sdkContext.getEffectConfiguration().getEffectDir().getAbsolutePath());
        EffectChannelResponse effectChannelResponse = builder.buildChannelResponse(effectChannelModel);

        // Success is marked by a null error in the result.
        sendMessage(14, new ChannelResponseResult(effectChannelResponse, null));
    }

    /**
     * A GET of the best host's api address + "/channel" for the panel of this channel.
     */
    private EffectRequest buildChannelRequest() {
        // The channel id is sent as the "panel" query parameter, the same name
        // CheckChannelUpdateTask uses for its panel name.
        HashMap<String, String> params = new HashMap<>();
        params.put("panel", effectChannelId);
        return new EffectRequest("GET", SdkUrlUtils.buildRequestUrl(params,
                sdkContext.getLinkSelector().getBestHostUrl()
                        + sdkContext.getEffectConfiguration().getApiAddress() + "/channel"));
    }
}
