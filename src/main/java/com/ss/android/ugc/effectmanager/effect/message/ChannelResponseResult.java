/*
 * Carries the outcome of a channel load to its receiver: the built channel response and, on
 * failure, an exception result. When a load fails, ChannelLoadTask still supplies a response, one
 * built only from the channel id.
 */
package com.ss.android.ugc.effectmanager.effect.message;

import com.ss.android.ugc.effectmanager.common.task.BaseTaskResult;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

public class ChannelResponseResult extends BaseTaskResult {
    private EffectChannelResponse channelResponse;
    private ExceptionResult error;

    public EffectChannelResponse getChannelResponse() {
        return channelResponse;
    }

    public ExceptionResult getError() {
        return error;
    }

    public ChannelResponseResult(EffectChannelResponse channelResponse, ExceptionResult error) {
        this.channelResponse = channelResponse;
        this.error = error;
    }
}
