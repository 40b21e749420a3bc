package com.edu.android.aikid.teach.effect;

import com.bytedance.common.utility.h;
import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.ListenerManager;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.context.EffectContext;
import com.ss.android.ugc.effectmanager.effect.callback.ChannelResponseCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectCallback;
import com.ss.android.ugc.effectmanager.effect.callback.EffectSwitchCallback;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;
import com.ss.android.ugc.effectmanager.effect.repository.EffectChannelRepository;
import com.ss.android.ugc.effectmanager.effect.repository.EffectRepository;
import com.ss.android.ugc.effectmanager.effect.repository.EffectStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The face stickers of the live class: the sticker panel of the effect platform, loaded once the
 * face effects are set up (EffectHelper). Its channel is checked for an update, loaded (anew when
 * it changed, else from the cache), and each sticker not yet on this device is downloaded and
 * unzipped. The results come on the thread that loaded it (the main thread).
 */
public class EffectResourceManager {
    private static final String TAG = "EffectResourceManager";
    /** The panel (and channel) of the class's stickers on the effect platform. */
    private static final String PANEL = "live_sticker";
    private static EffectResourceManager instance;

    private final EffectChannelRepository channelRepository;
    private final EffectRepository effectRepository;
    private final EffectStore store;
    private final Random random = new Random();
    /**
     * Volatile: it is replaced on the callback thread and read by pickRandomEffect on any thread.
     * It stays empty until the channel arrives.
     */
    private volatile List<Effect> stickers = Collections.emptyList();

    static synchronized void load(EffectContext context) {
        // Each call replaces the instance; EffectHelper calls it only once.
        instance = new EffectResourceManager(context);
        // This only starts the update check; the callbacks set in the constructor carry on from
        // there.
        instance.channelRepository.fetchChannel(PANEL, PANEL);
    }

    /**
     * A random one of the stickers that are downloaded and unzipped, or null while there is none.
     */
    public static Effect pickRandomEffect() {
        // Read once into a local, so the null check and the call use the same instance.
        EffectResourceManager manager = instance;
        return manager == null ? null : manager.pick();
    }

    private EffectResourceManager(EffectContext context) {
        EffectConfiguration configuration = context.getEffectConfiguration();
        store = new EffectStore(configuration);
        channelRepository = new EffectChannelRepository(context);
        // The repositories' results are passed to the store to dispatch for the panel.
        channelRepository.setListener(new EffectChannelRepository.ChannelListener() {
            @Override
            public void onChannelEvent(String panel, EffectChannelResponse response, int what, ExceptionResult e) {
                store.dispatchChannelResult(panel, response, what, e);
            }
        });
        effectRepository = new EffectRepository(context);
        effectRepository.setListener(new EffectRepository.EffectListener() {
            @Override
            public void onEffectEvent(String panel, Effect effect, int what, ExceptionResult exception) {
                store.dispatchEffectResult(panel, effect, what, exception);
            }

            @Override
            public void onEffectListEvent(String panel, List<Effect> downloadList, ExceptionResult e) {
                store.dispatchEffectListResult(panel, downloadList, e);
            }
        });

        ListenerManager listeners = configuration.getListenerManager();
        listeners.setEffectSwitchCallback(PANEL, new EffectSwitchCallback() {
            @Override
            public void onResult(boolean updated) {
                // true asks for the channel anew; false lets the cached one be used.
                channelRepository.fetchEffect(PANEL, PANEL, updated);
            }

            @Override
            public void onError(ExceptionResult e) {
                // The platform did not answer: the cached channel, if any, is used.
                h.e(TAG, "update check failed: " + e);
                channelRepository.fetchEffect(PANEL, PANEL, false);
            }
        });
        listeners.setChannelResponseCallback(PANEL, new ChannelResponseCallback() {
            @Override
            public void onSuccess(EffectChannelResponse channelResponse) {
                // The list is replaced whole, so pick never sees a half-filled list.
                stickers = channelResponse.getAllCategoryEffects();
                for (Effect effect : stickers) {
                    // Stickers already on the device are not downloaded again. pick leaves the
                    // others out until their download ends.
                    if (!store.isEffectAvailable(effect)) {
                        effectRepository.startDownload(effect, PANEL);
                    }
                }
            }

            @Override
            public void onError(ExceptionResult e) {
                h.e(TAG, "sticker channel not loaded: " + e);
            }
        });
        listeners.setEffectCallback(PANEL, new EffectCallback() {
            @Override
            public void onSuccess(Effect effect) {
                h.b(TAG, "sticker " + effect.getId() + " ready");
            }

            @Override
            public void onError(Effect effect, ExceptionResult e) {
                h.e(TAG, "sticker " + effect.getId() + " failed: " + e);
            }

            // Nothing is kept to update: pick checks availability each time, so a removed sticker
            // is no longer picked.
            @Override
            public void onRemove(Effect effect) {
            }
        });
    }

    private Effect pick() {
        // Availability is checked on every pick, so stickers that finished downloading since the
        // channel loaded count at once.
        List<Effect> ready = new ArrayList<>();
        for (Effect effect : stickers) {
            if (store.isEffectAvailable(effect)) {
                ready.add(effect);
            }
        }
        // Uniform among the ready ones: with 3 ready, nextInt(3) gives index 0, 1 or 2.
        return ready.isEmpty() ? null : ready.get(random.nextInt(ready.size()));
    }
}
