package com.edu.android.aikid.teach.effect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ss.android.ugc.effectmanager.EffectConfiguration;
import com.ss.android.ugc.effectmanager.common.LinkSelector;
import com.ss.android.ugc.effectmanager.common.interfaces.IJsonConverter;
import com.ss.android.ugc.effectmanager.context.EffectContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The face effects on this device: the effect platform SDK set up for the app (the effect folder
 * under the app's files, the platform on the app's server at /effect/api, the app's parameters)
 * and the folder of the face-detection model that the camera's effect engine loads. Made on first
 * use, which also starts loading the class's stickers (EffectResourceManager).
 */
public class EffectHelper {
    private static final String API_ADDRESS = "/effect/api";
    private static EffectHelper instance;

    private final File effectDir;
    private final EffectContext effectContext;

    public static synchronized EffectHelper getInstance() {
        if (instance == null) {
            // The AppContext instance rather than an activity, since the helper lives as long as
            // the process.
            instance = new EffectHelper(AppContext.getInstance());
            // The stickers start loading only here, so only once, with the first instance.
            EffectResourceManager.load(instance.effectContext);
        }
        return instance;
    }

    private EffectHelper(Context context) {
        effectDir = new File(context.getFilesDir(), "effect");
        // mkdirs also makes effectDir, so the effect folder and the model folder exist before
        // anything asks for getModelDir.
        new File(effectDir, "model").mkdirs();
        final Gson gson = new Gson();
        EffectConfiguration configuration = new EffectConfiguration(effectDir, API_ADDRESS, new IJsonConverter() {
            @Override
            public <T> T convertJsonToObj(InputStream in, Class<T> type) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return gson.fromJson(reader, type);
                } catch (IOException | JsonParseException e) {
                    // A body that cannot be read or parsed becomes null for the SDK, not an
                    // exception.
                    return null;
                }
            }
        }).setApp(versionName(context), AppConfig.getInstance().getChannel(), "android",
                com.ss.android.common.c.b_2.l(), Build.MODEL, Locale.getDefault().getLanguage());
        effectContext = new EffectContext(configuration, new LinkSelector(context, ApiHost.getHost()));
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // null when the package cannot be found; setApp then gets null as the version.
            return null;
        }
    }

    /**
     * The face-detection model's folder, in the effect folder; it is made with the effect
     * folder, so the camera's effects can be bound.
     */
    public String getModelDir() {
        return new File(effectDir, "model").getPath();
    }
}
