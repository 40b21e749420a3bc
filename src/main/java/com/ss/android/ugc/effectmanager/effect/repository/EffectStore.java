/*
 * Keeps the state of effect downloads in progress and the latest channel response, and forwards
 * results to callbacks found in the listener manager. The dispatch methods take the same arguments
 * as the repository listeners: the panel argument is the key used to look up the callback, and the
 * int code selects the action. An effect enters the pending list on code 21 and leaves it on code
 * 20, 22 or 26, or when a batch result arrives. isEffectAvailable and containsEffect read that
 * list.
 */
package com.ss.android.ugc.effectmanager.effect.repository;

import android.text.TextUtils;

import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.callback.ChannelResponseCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectListCallback;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;
import com.ss.d.a.preview.FileChecker;

import java.util.ArrayList;
import java.util.List;

public class EffectStore {
  private EffectChannelResponse channelResponse;
  private List<Effect> effects = new ArrayList<>();
  private EffectConfiguration effectManager;

  public EffectStore(EffectConfiguration effectManager) {
    this.effectManager = effectManager;
  }

  /**
   * An effect that is still pending is reported unavailable even if its unzip folder exists;
   * otherwise availability depends only on FileChecker finding the unzip path.
   */
  public boolean isEffectAvailable(Effect effect) {
    if (containsEffect(effect)) {
      return false;
    }

    return FileChecker.exists(effect.getUnzipPath());
  }

  /**
   * Matches by id through TextUtils.equals, so two distinct Effect objects with the same id count
   * as contained, and a null id matches another null id.
   */
  public boolean containsEffect(Effect effect) {
    if (effect == null) return false;
    for (Effect item : effects) {
      if (TextUtils.equals(item.getId(), effect.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the live pending list, not a copy, so changes made by the caller alter the store's
   * state.
   */
  public List<Effect> getEffects() {
    return effects;
  }

  public void dispatchChannelResult(String panel, EffectChannelResponse response, int what,
      ExceptionResult e) {
    switch (what) {
      case 23:
        // Only success updates the stored response; a failed fetch keeps the previous one.
        channelResponse = response;
        ChannelResponseCallback fetchEffectChannelCallback =
            effectManager.getListenerManager().getChannelResponseCallback(panel);
        if (fetchEffectChannelCallback != null) {
          fetchEffectChannelCallback.onSuccess(response);
        }
        return;
      case 27:
        fetchEffectChannelCallback = effectManager.getListenerManager().getChannelResponseCallback(panel);
        if (fetchEffectChannelCallback != null) {
          fetchEffectChannelCallback.onError(e);
        }
        return;
      default:
        break;
    }
  }

  public void dispatchEffectResult(String panel, Effect effect, int what, ExceptionResult exception) {
    EffectCallback effectCallback;
    switch (what) {
      case 20:
        effects.remove(effect);
        effectCallback = effectManager.getListenerManager().getEffectCallback(panel);
        if (effectCallback != null) {
          effectCallback.onSuccess(effect);
        }
        return;
      case 21:
        effects.add(effect);
        return;
      case 26:
        effectCallback = effectManager.getListenerManager().getEffectCallback(panel);
        if (effectCallback != null) {
          effectCallback.onError(effect, exception);
        }
        effects.remove(effect);
        return;
      case 22:
        effects.remove(effect);
        return;
      default:
        break;
    }
  }

  public void dispatchEffectListResult(String panel, List<Effect> downloadList, ExceptionResult e) {
    effects.removeAll(downloadList);
    EffectListCallback effectListCallback = effectManager.getListenerManager().getEffectListCallback(panel);
    if (effectListCallback != null) {
      if (e == null) {
        effectListCallback.onSuccess(downloadList);
      } else {
        effectListCallback.onError(e);
      }
    }
  }
}
