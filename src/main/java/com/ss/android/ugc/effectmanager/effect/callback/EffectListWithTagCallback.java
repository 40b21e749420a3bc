/*
 * Returns a panel's effects together with the panel name, or an error, from FavoriteRepository's
 * code 41 handling.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public interface EffectListWithTagCallback {
  void onSuccess(List<Effect> effect, String name);

  void onError(ExceptionResult e);
}
