/*
 * Reports whether a channel's resources changed, or an error; EffectChannelRepository resolves it
 * by task id.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

/**
 * 判断某个EffectChannel应用的资源是否更新的回调函数接口
 */

public interface EffectSwitchCallback {
  void onResult(boolean updated);

  void onError(ExceptionResult e);
}
