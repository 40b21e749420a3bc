/*
 * UpdateTagRepository calls onStart or onError, then always onComplete, for each tag result.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;

/**
 * 当tag更新时的回调函数
 */

public interface TagUpdateCallback {

  void onStart();

  void onError(ExceptionResult e);

  void onComplete();
}
