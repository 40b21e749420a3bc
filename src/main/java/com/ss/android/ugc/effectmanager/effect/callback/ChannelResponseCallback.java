/*
 * Reports a fetched channel response or its error; EffectStore looks it up by key and calls one
 * method per result.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

/**
 * EffectChannelResponse获取的回调函数接口
 */

public interface ChannelResponseCallback {
  void onSuccess(EffectChannelResponse channelResponse);

  void onError(ExceptionResult e);
}
