/*
 * Launches effect downloads as tasks and relays their result messages to one EffectListener, whose
 * methods match EffectStore's dispatch methods. Before the task is committed, each effect is
 * announced to the listener with code 21 so it can be tracked as pending. The task later posts a
 * message that handleMessage maps to code 20 on success or 26 on failure, or to a list event for a
 * batch download. The listener must be set before a download starts.
 */
package com.ss.android.ugc.effectmanager.effect.repository;

import android.os.Handler;
import android.os.Message;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.WeakHandler;
import com.ss.android.ugc.effectmanager.common.task.BaseTask;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.callback.EffectCallback;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.message.EffectListResult;
import com.ss.android.ugc.effectmanager.effect.message.EffectResult;
import com.ss.android.ugc.effectmanager.effect.task.EffectDownloadTask;
import com.ss.android.ugc.effectmanager.effect.task.EffectsDownloadTask;

import java.util.HashMap;
import java.util.List;

public class EffectRepository implements WeakHandler.IHandler {
  private EffectContext context;
  private EffectListener listener;
  private EffectConfiguration effectManager;
  /**
   * Maps each single effect being downloaded to its task. Entries are added in startDownload and
   * removed when the matching code 15 result arrives, whether it succeeded or failed. Batch
   * downloads are not recorded here.
   */
  private HashMap<Effect, BaseTask> tasks = new HashMap<>();
  private Handler handler;

  public EffectRepository(EffectContext context) {
    this.context = context;
    effectManager = this.context.getEffectConfiguration();
    handler = new WeakHandler(this);
  }

  public void startDownload(Effect effect, String panel) {
    EffectDownloadTask task = new EffectDownloadTask(effect, context, panel, handler);
    listener.onEffectEvent("", effect, 21, null);

    tasks.put(effect, task);
    effectManager.getTaskManager().commit(task);
  }

  public void startDownloadList(List<Effect> downloadList, String panel) {
    for (Effect effect : downloadList) {
      listener.onEffectEvent("", effect, 21, null);
    }
    EffectsDownloadTask task = new EffectsDownloadTask(context, downloadList, panel, handler);
    effectManager.getTaskManager().commit(task);
  }

  public interface EffectListener {
    void onEffectEvent(String panel, Effect effect, int what, ExceptionResult exception);

    void onEffectListEvent(String panel, List<Effect> downloadList, ExceptionResult e);
  }

  public void setListener(EffectListener listener) {
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    if (listener == null) return;
    if (msg.what == 15 && msg.obj instanceof EffectResult) {
      EffectResult result = (EffectResult) msg.obj;
      Effect effect = result.getEffect();
      ExceptionResult e = result.getError();

      if (e == null) {
        listener.onEffectEvent(result.getTaskId(),
            effect, 20, null);
      } else {
        listener.onEffectEvent(result.getTaskId(),
            effect, 26, e);
      }

      tasks.remove(effect);
    }

    if (msg.what == 17 && msg.obj instanceof EffectListResult) {
      EffectListResult result = (EffectListResult) msg.obj;
      ExceptionResult e = result.getError();

      // Both branches pass the same arguments, since e is null in the first; the listener tells
      // the outcomes apart by e.
      if (e == null) {
        listener.onEffectListEvent(result.getTaskId(), result.getEffects(), null);
      } else {
        listener.onEffectListEvent(result.getTaskId(), result.getEffects(), e);
      }
    }

    // Code 42 bypasses the listener and goes straight to the EffectCallback registered under the
    // task id, though it still needs a listener set because of the early return above.
    if (msg.what == 42 && msg.obj instanceof EffectResult) {
      EffectResult result = (EffectResult) msg.obj;
      EffectCallback effectCallback = effectManager.getListenerManager().getEffectCallback(result.getTaskId());
      if (effectCallback != null) {
        effectCallback.onRemove(result.getEffect());
      }
    }
  }
}
