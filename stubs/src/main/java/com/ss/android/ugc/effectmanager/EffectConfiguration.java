package com.ss.android.ugc.effectmanager;

import com.ss.android.ugc.effectmanager.common.EffectNetWorker;
import com.ss.android.ugc.effectmanager.common.FileCache;
import com.ss.android.ugc.effectmanager.common.ListenerManager;
import com.ss.android.ugc.effectmanager.common.TaskManager;
import com.ss.android.ugc.effectmanager.common.interfaces.ICache;
import com.ss.android.ugc.effectmanager.common.interfaces.IJsonConverter;

import java.io.File;

/**
 * Stand-in for the effect platform SDK's configuration: where effects go (the effect folder, which
 * is also the cache), the platform's api address, the request parameters that describe the app,
 * and the SDK's task runner, callbacks and network worker. What the host does not set is left out
 * of the requests.
 */
public class EffectConfiguration {
    private final File effectDir;
    private final String apiAddress;
    private final IJsonConverter jsonConverter;
    private final ICache cache;
    private final TaskManager taskManager = new TaskManager();
    private final ListenerManager listenerManager = new ListenerManager();
    private final EffectNetWorker effectNetWorker = new EffectNetWorker();
    private String appVersion;
    private String channel;
    private String platform;
    private String deviceId;
    private String deviceType;
    private String sysLanguage;

    public EffectConfiguration(File effectDir, String apiAddress, IJsonConverter jsonConverter) {
        this.effectDir = effectDir;
        this.apiAddress = apiAddress;
        this.jsonConverter = jsonConverter;
        this.cache = new FileCache(effectDir);
    }

    /** The app's version, release channel, platform, device id, device model and language. */
    public EffectConfiguration setApp(String appVersion, String channel, String platform, String deviceId,
                                      String deviceType, String sysLanguage) {
        this.appVersion = appVersion;
        this.channel = channel;
        this.platform = platform;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.sysLanguage = sysLanguage;
        return this;
    }

    public File getEffectDir() {
        return effectDir;
    }

    public String getApiAddress() {
        return apiAddress;
    }

    public IJsonConverter getJsonConverter() {
        return jsonConverter;
    }

    public ICache getCache() {
        return cache;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public ListenerManager getListenerManager() {
        return listenerManager;
    }

    public EffectNetWorker getEffectNetWorker() {
        return effectNetWorker;
    }

    /** Each download url is tried once. */
    public int getRetryCount() {
        return 1;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSysLanguage() {
        return sysLanguage;
    }

    /** The platform's access key: the app has none. */
    public String getAccessKey() {
        return null;
    }

    public String getSdkVersion() {
        return null;
    }

    public String getRegion() {
        return null;
    }

    public String getAppId() {
        return null;
    }

    public String getAppLanguage() {
        return null;
    }
}
