package com.ss.android.ugc.effectmanager.common;

import com.ss.android.ugc.effectmanager.effect.callback.ActionCallback;
import com.ss.android.ugc.effectmanager.effect.callback.ChannelResponseCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectListCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectListWithTagCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectSwitchCallback;
import com.ss.android.ugc.effectmanager.effect.callback.StringListCallback;
import com.ss.android.ugc.effectmanager.effect.callback.TagUpdateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the effect platform SDK's callbacks, each kept under the task id (the panel) of the
 * request it answers.
 */
public class ListenerManager {
    private final Map<String, Object> callbacks = new HashMap<>();

    private synchronized Object get(Class<?> type, String taskId) {
        return callbacks.get(type.getName() + "/" + taskId);
    }

    private synchronized void put(Class<?> type, String taskId, Object callback) {
        callbacks.put(type.getName() + "/" + taskId, callback);
    }

    public void setEffectSwitchCallback(String taskId, EffectSwitchCallback callback) {
        put(EffectSwitchCallback.class, taskId, callback);
    }

    public void setChannelResponseCallback(String taskId, ChannelResponseCallback callback) {
        put(ChannelResponseCallback.class, taskId, callback);
    }

    public void setEffectCallback(String taskId, EffectCallback callback) {
        put(EffectCallback.class, taskId, callback);
    }

    public EffectSwitchCallback getEffectSwitchCallback(String taskId) {
        return (EffectSwitchCallback) get(EffectSwitchCallback.class, taskId);
    }

    public ChannelResponseCallback getChannelResponseCallback(String taskId) {
        return (ChannelResponseCallback) get(ChannelResponseCallback.class, taskId);
    }

    public EffectCallback getEffectCallback(String taskId) {
        return (EffectCallback) get(EffectCallback.class, taskId);
    }

    public EffectListCallback getEffectListCallback(String taskId) {
        return (EffectListCallback) get(EffectListCallback.class, taskId);
    }

    public StringListCallback getStringListCallback(String taskId) {
        return (StringListCallback) get(StringListCallback.class, taskId);
    }

    public EffectListWithTagCallback getEffectListWithTagCallback(String taskId) {
        return (EffectListWithTagCallback) get(EffectListWithTagCallback.class, taskId);
    }

    public ActionCallback getActionCallback(String taskId) {
        return (ActionCallback) get(ActionCallback.class, taskId);
    }

    public TagUpdateCallback getTagUpdateCallback(String taskId) {
        return (TagUpdateCallback) get(TagUpdateCallback.class, taskId);
    }
}
