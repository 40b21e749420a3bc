/*
 * Asks the server whether the cached channel for one panel is out of date, and sends the answer as
 * a CheckUpdateResult with message 13. execute first loads the cached channel under
 * "effectchannel" plus the panel name, which sets channelModel; buildCheckUpdateRequest then reads
 * that model, so the two must run in this order. The request carries configuration values, the
 * panel and the cached version as query parameters. When the app version stored in shared
 * preferences differs from the configured one, an empty version is sent instead of the cached one.
 */
package com.ss.android.ugc.effectmanager.effect.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.common.task.BaseTask;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.common.utils.SdkUrlUtils;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelModel;
import com.ss.android.ugc.effectmanager.effect.model.net.EffectCheckUpdateResponse;
import com.ss.android.ugc.effectmanager.effect.message.CheckUpdateResult;

import java.io.InputStream;
import java.util.HashMap;

public class CheckChannelUpdateTask extends BaseTask {

    /**
     * Set only by loadCachedChannel. If the cached JSON converts to null, this stays null and no
     * version parameter is sent.
     */
    private EffectChannelModel channelModel;
    private EffectContext sdkContext;
    private EffectConfiguration config;
    private int retryCount;
    private String panelName;

    public CheckChannelUpdateTask(EffectContext context, String operationKey, Handler handler, String panelName) {
        super(handler, operationKey, "NETWORK");
        sdkContext = context;
        config = sdkContext.getEffectConfiguration();
        this.panelName = panelName;
        retryCount = config.getRetryCount();
    }

    @Override
    public void execute() {
        // Without a cached channel there is nothing to compare, so report an update
        if (!loadCachedChannel()) {
            sendMessage(13, new CheckUpdateResult(
                    panelName, true, null));
            return;
        }
        // The request is built before the cancel check, so the stored app version is updated even
        // when the task is then canceled.
        EffectRequest req = buildCheckUpdateRequest();
        if (isCanceled()) {
            sendMessage(13, new CheckUpdateResult(
                    panelName, false, new ExceptionResult(10001)));
            return;
        }

        try {
            EffectCheckUpdateResponse response = config.getEffectNetWorker()
                    .execute(req, config.getJsonConverter(), EffectCheckUpdateResponse.class);
            // A parsed response passes its own updated flag through, with no error.
            if (response != null) {
                sendMessage(13,
                        new CheckUpdateResult(panelName, response.isUpdated(), null));
            } else {
                // A null response that raised no exception gets code 10002.
                sendMessage(13, new CheckUpdateResult(
                        panelName, false, new ExceptionResult(10002)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the network call or the conversion is wrapped whole in the
            // result.
            sendMessage(13, new CheckUpdateResult(
                    panelName, false, new ExceptionResult(e)));
        }
    }

    private boolean loadCachedChannel() {
        InputStream is = config.getCache().queryToStream("effectchannel" + panelName);
        // On a miss this returns false before any parsing, leaving channelModel null.
        if (null == is) return false;
        channelModel = config.getJsonConverter().convertJsonToObj(is, EffectChannelModel.class);

        // Returns true whenever the stream exists, even if the conversion gave null; that case
        // still goes on to the network check, just without a version parameter.
        return true;
    }

    private EffectRequest buildCheckUpdateRequest() {
        HashMap<String, String> headerMap = new HashMap<>();
        // Stays false when there is no link selector, so the cached version is then sent
        // unchanged.
        boolean cleanCache = false;
        if (sdkContext.getLinkSelector() != null) {
            SharedPreferences preferences = sdkContext.getLinkSelector().getContext().getSharedPreferences("version", Context.MODE_PRIVATE);
            // Example: stored "A" and configured "B" set cleanCache, store "B", and send an empty
            // version. With nothing stored, the empty default also counts as a change unless the
            // configured version is itself empty.
            String version = preferences.getString("app_version", "");
            // A changed app version invalidates the cached channel version
            cleanCache = !version.equals(config.getAppVersion());
            if (cleanCache) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("app_version", config.getAppVersion());
                // commit writes synchronously, so the new version is stored before the request is
                // sent. The next run then sees no change and sends the cached version again.
                editor.commit();
            }
        }
        // Each configuration value is added only when non-empty, so an absent setting produces no
        // parameter at all rather than an empty one.
        if (!TextUtils.isEmpty(config.getAccessKey())) {
            headerMap.put("access_key", config.getAccessKey());
        }
        if (!TextUtils.isEmpty(config.getAppVersion())) {
            headerMap.put("app_version", config.getAppVersion());
        }
        if (!TextUtils.isEmpty(config.getSdkVersion())) {
            headerMap.put("sdk_version", config.getSdkVersion());
        }
        if (!TextUtils.isEmpty(config.getChannel())) {
            headerMap.put("channel", config.getChannel());
        }
        if (!TextUtils.isEmpty(config.getPlatform())) {
            headerMap.put("device_platform", config.getPlatform());
        }
        if (!TextUtils.isEmpty(config.getDeviceId())) {
            headerMap.put("device_id", config.getDeviceId());
        }
        if (!TextUtils.isEmpty(config.getRegion())) {
            headerMap.put("region", config.getRegion());
        }
        if (!TextUtils.isEmpty(config.getDeviceType())) {
            headerMap.put("device_type", config.getDeviceType());
        }
        if (!TextUtils.isEmpty(config.getAppId())) {
            headerMap.put("aid", config.getAppId());
        }
        if (!TextUtils.isEmpty(config.getAppLanguage())) {
            headerMap.put("app_language", config.getAppLanguage());
        }
        if (!TextUtils.isEmpty(config.getSysLanguage())) {
            headerMap.put("language", config.getSysLanguage());
        }
        if (!TextUtils.isEmpty(panelName)) {
            headerMap.put("panel", panelName);
        }
        // After an app version change, the version parameter is present but empty, unlike the
        // other parameters, which are dropped when empty.
        if (null != channelModel) {
            if (cleanCache) {
                headerMap.put("version", "");
            } else {
                headerMap.put("version", channelModel.getVersion());
            }
        }

        // The map is passed to SdkUrlUtils.buildRequestUrl with the best host, the api address and
        // "/checkUpdate", and the request is a GET. Without a link selector there is no host, and
        // the request fails in the net worker, which execute reports.
        String host = sdkContext.getLinkSelector() != null ? sdkContext.getLinkSelector().getBestHostUrl() : "";
        String url = SdkUrlUtils.buildRequestUrl(headerMap, host + config.getApiAddress() + "/checkUpdate");
        String method = "GET";
        return new EffectRequest(method, url);
    }
}
