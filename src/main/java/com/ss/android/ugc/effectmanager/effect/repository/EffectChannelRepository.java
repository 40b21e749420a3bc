/*
 * Starts channel loads and channel-update checks as tasks and turns their result messages into
 * callbacks. Both fetch methods commit a task, built with this object's handler, to the
 * configuration's task manager, and the task's result later arrives in handleMessage. Loaded
 * channel responses go to the single ChannelListener with code 23 on success or 27 on failure.
 * Update-check results go straight to the EffectSwitchCallback registered under the task id. Call
 * setListener before results arrive, because handleMessage drops every message while the listener
 * is null, update checks included.
 */
package com.ss.android.ugc.effectmanager.effect.repository;

import android.os.Handler;
import android.os.Message;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.WeakHandler;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.common.task.Task;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.callback.EffectSwitchCallback;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;
import com.ss.android.ugc.effectmanager.effect.message.ChannelResponseResult;
import com.ss.android.ugc.effectmanager.effect.message.CheckUpdateResult;
import com.ss.android.ugc.effectmanager.effect.task.ChannelLoadTask;
import com.ss.android.ugc.effectmanager.effect.task.CheckChannelUpdateTask;

public class EffectChannelRepository implements WeakHandler.IHandler {
  private EffectContext context;
  private EffectConfiguration effectManager;
  private Handler handler;
  private ChannelListener listener;

  public EffectChannelRepository(EffectContext context) {
    this.context = context;
    this.effectManager = this.context.getEffectConfiguration();
    handler = new WeakHandler(this);
  }

  /**
   * The two branches differ only in the final flag, so the task receives forceUpdate as given.
   */
  public void fetchEffect(String channel, String panel, boolean forceUpdate) {
    Task task;
    if (forceUpdate) {
      task = new ChannelLoadTask(context, channel, panel, handler, true);
    } else {
      task = new ChannelLoadTask(context, channel, panel, handler, false);
    }
    effectManager.getTaskManager().commit(task);
  }

  public void fetchChannel(String channel, String panel) {
    CheckChannelUpdateTask task = new CheckChannelUpdateTask(context, panel, handler, channel);
    effectManager.getTaskManager().commit(task);
  }

  @Override
  public void handleMessage(Message msg) {
    if (listener == null) return;
    // The task id from the result is passed as the listener's first argument, and EffectStore uses
    // it as the key for its channel callback.
    if (msg.what == 14 && msg.obj instanceof ChannelResponseResult) {
      ChannelResponseResult result = (ChannelResponseResult) msg.obj;
      ExceptionResult e = result.getError();
      if (e == null) {
        listener.onChannelEvent(result.getTaskId(),
            result.getChannelResponse(), 23, null);
      } else {
        listener.onChannelEvent(result.getTaskId(),
            result.getChannelResponse(), 27, e);
      }
    }

    if (msg.what == 13 && msg.obj instanceof CheckUpdateResult) {
      CheckUpdateResult result = (CheckUpdateResult) msg.obj;
      ExceptionResult e = result.getError();
      EffectSwitchCallback callback = effectManager.getListenerManager().getEffectSwitchCallback(result.getTaskId());
      // If no callback is registered for this task id, nobody is waiting, so the result is
      // discarded.
      if (callback == null) return;
      if (e == null) {
        callback.onResult(result.getUpdated());
      } else {
        callback.onError(e);
      }
    }
  }

  public interface ChannelListener {
    void onChannelEvent(String panel, EffectChannelResponse response, int what, ExceptionResult e);
  }

  public void setListener(ChannelListener listener) {
    this.listener = listener;
  }
}
