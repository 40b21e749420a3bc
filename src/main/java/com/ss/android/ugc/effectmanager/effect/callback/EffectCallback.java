/*
 * Per-effect download outcome: EffectStore calls onSuccess or onError for results, and
 * EffectRepository calls onRemove for a code 42 message.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

/**
 * 更新某个Effect的回调函数接口
 */

public interface EffectCallback {
  void onSuccess(Effect effect);

  void onError(Effect effect, ExceptionResult e);

  void onRemove(Effect effect);
}
