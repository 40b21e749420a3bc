/*
 * Outcome of a batch download; EffectStore calls onSuccess with the same list it received, or
 * onError.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

/**
 * 下载多个Effect的回调函数接口
 */

public interface EffectListCallback {
  void onSuccess(List<Effect> effect);

  void onError(ExceptionResult e);
}
