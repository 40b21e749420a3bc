/*
 * Delivers a list of URL strings, or an error when FavoriteRepository's result is not marked
 * updated.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

import java.util.List;

public interface StringListCallback {
  void onSuccess(List<String> urls);

  void onError(ExceptionResult e);
}
