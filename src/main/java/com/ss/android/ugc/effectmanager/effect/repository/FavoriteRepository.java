/*
 * Turns task result messages into calls on callbacks registered under each result's task id. Code
 * 40 carries a list of download URLs for a StringListCallback, and code 41 carries a panel's
 * effects and name for an EffectListWithTagCallback. Any other code is only logged. A result with
 * no registered callback, or whose object has an unexpected type, is dropped.
 */
package com.ss.android.ugc.effectmanager.effect.repository;

import android.os.Handler;
import android.os.Message;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.WeakHandler;
import com.bytedance.common.utility.Logger;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.callback.EffectListWithTagCallback;
import com.ss.android.ugc.effectmanager.effect.callback.StringListCallback;
import com.ss.android.ugc.effectmanager.effect.message.DownloadUrlsResult;
import com.ss.android.ugc.effectmanager.effect.message.PanelEffectsResult;

public class FavoriteRepository implements WeakHandler.IHandler {
  private String tag = "FavoriteRepository";

  private EffectConfiguration effectManager;

  private Handler handler;

  private EffectContext context;

  public FavoriteRepository(EffectContext context) {
    this.context = context;
    this.effectManager = this.context.getEffectConfiguration();
    handler = new WeakHandler(this);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 40:
        if (msg.obj instanceof DownloadUrlsResult) {
          DownloadUrlsResult downloadUrlsResult = (DownloadUrlsResult) msg.obj;

          StringListCallback callback = effectManager.getListenerManager().getStringListCallback(
              downloadUrlsResult.getTaskId());
          if (callback != null) {
            // Success is chosen by the result's updated flag rather than by its error, so a result
            // not marked updated reaches onError with whatever error it holds.
            if (downloadUrlsResult.getUpdated()) {
              callback.onSuccess(downloadUrlsResult.getUrls());
            } else {
              callback.onError(downloadUrlsResult.getError());
            }
          }
        }
        break;
      case 41:
        if (msg.obj instanceof PanelEffectsResult) {
          PanelEffectsResult downloadUrlsResult = (PanelEffectsResult) msg.obj;

          EffectListWithTagCallback callback = effectManager.getListenerManager().getEffectListWithTagCallback(
              downloadUrlsResult.getTaskId());

          if (callback != null) {
            // Unlike code 40, this branch decides by whether an error is present.
            if (downloadUrlsResult.getError() == null) {
              callback.onSuccess(downloadUrlsResult.getEffects(),
                  downloadUrlsResult.getPanelName());
            } else {
              callback.onError(downloadUrlsResult.getError());
            }
          }
        }
        break;
      default:
        Logger.e(tag, "未知错误");

    }
  }
}
