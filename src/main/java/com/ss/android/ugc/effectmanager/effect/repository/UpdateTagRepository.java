/*
 * Receives task result messages and notifies callbacks registered under each result's task id,
 * collecting tag key-value pairs along the way. Code 51 fires an ActionCallback's onComplete,
 * while code 52 merges the result's extras into the tags map and then drives a TagUpdateCallback.
 * The listener manager is reached through the context when the message arrives, so a null context
 * makes both cases return without doing anything.
 */
package com.ss.android.ugc.effectmanager.effect.repository;

import android.os.Handler;
import android.os.Message;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.WeakHandler;
import com.bytedance.common.utility.Logger;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.callback.ActionCallback;
import com.ss.android.ugc.effectmanager.effect.callback.TagUpdateCallback;
import com.ss.android.ugc.effectmanager.effect.message.EmptyResult;
import com.ss.android.ugc.effectmanager.effect.message.ExtrasResult;

import java.util.HashMap;

public class UpdateTagRepository implements WeakHandler.IHandler {
  /**
   * Created lazily on the first code 52 message and only grown by putAll, so a later value
   * overwrites an earlier one for the same key and nothing is ever removed.
   */
  private HashMap<String, String> tags;
  private final String tag = "UpdateTagRepository";

  private EffectContext context;

  private Handler handler;

  public UpdateTagRepository(EffectContext context) {
    this.context = context;
    this.handler = new WeakHandler(this);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 51:
        if (msg.obj instanceof EmptyResult) {
          EmptyResult result = (EmptyResult) msg.obj;
          if (context == null) {
            return;
          }

          EffectConfiguration effectManager = context.getEffectConfiguration();
          ActionCallback actionCallback = effectManager.getListenerManager().getActionCallback(result.getTaskId());
          if (actionCallback != null) {
            actionCallback.onComplete();
          }
        }
        break;
      case 52:
        if (msg.obj instanceof ExtrasResult) {
          ExtrasResult extrasResult = (ExtrasResult) msg.obj;
          if (context == null) {
            return;
          }

          EffectConfiguration effectManager = context.getEffectConfiguration();
          TagUpdateCallback callback = effectManager.getListenerManager().getTagUpdateCallback(extrasResult.getTaskId());
          if (tags == null) {
            tags = new HashMap<>();
          }

          // The extras are merged even when no callback is registered; onStart fires after the
          // merge, and onComplete follows either outcome.
          if (extrasResult.getError() == null) {
            tags.putAll(extrasResult.getExtras());
            if (callback != null) {
              callback.onStart();
            }
          } else {
            if (callback != null) {
              callback.onError(extrasResult.getError());
            }
          }

          if (callback != null) {
            callback.onComplete();
          }
        }
        break;
      default:
        Logger.e(tag, "未知错误");
    }
  }
}
