package com.bytedance.common.wschannel.model;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.wschannel.app.IWsApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the channel SDK's app registration ({@link IWsApp}). It is kept and parcelled as
 * its JSON: {app_id, app_key, fpid, app_version, device_id, install_id, session_id,
 * components: [{component, apis: [{service, method}]}]}; two registrations are equal when their
 * JSON is.
 */
public class SsWsApp implements IWsApp {
    private final int appId;
    private final String appKey;
    private final int fpid;
    private final int appVersion;
    private final String deviceId;
    private final String installId;
    private final String sessionId;
    private final List<WsComponent> components;

    public SsWsApp(int appId, String appKey, int fpid, int appVersion, String deviceId, String installId,
                   String sessionId, List<WsComponent> components) {
        this.appId = appId;
        this.appKey = appKey;
        this.fpid = fpid;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.installId = installId;
        this.sessionId = sessionId;
        this.components = components;
    }

    public static class SsWsAppBuilder {
        public SsWsApp buildFromJson(JSONObject json) {
            List<WsComponent> components = new ArrayList<>();
            JSONArray array = json.optJSONArray("components");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject component = array.optJSONObject(i);
                List<WsApi> apis = new ArrayList<>();
                JSONArray apiArray = component.optJSONArray("apis");
                for (int j = 0; apiArray != null && j < apiArray.length(); j++) {
                    apis.add(new WsApi(apiArray.optJSONObject(j).optInt("service"), apiArray.optJSONObject(j).optInt("method")));
                }
                components.add(new WsComponent(ComponentName.unflattenFromString(component.optString("component")), apis));
            }
            return new SsWsApp(json.optInt("app_id"), json.optString("app_key"), json.optInt("fpid"),
                    json.optInt("app_version"), json.optString("device_id"), json.optString("install_id"),
                    json.optString("session_id"), components);
        }
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int getFPID() {
        return fpid;
    }

    @Override
    public int getAppVersion() {
        return appVersion;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getInstallId() {
        return installId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public List<WsComponent> getComponentList() {
        return components;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (WsComponent component : components) {
            JSONArray apis = new JSONArray();
            for (WsApi api : component.getAcceptApis()) {
                apis.put(api.toJson());
            }
            array.put(new JSONObject().put("component", component.getComponentName().flattenToString()).put("apis", apis));
        }
        return new JSONObject().put("app_id", appId).put("app_key", appKey).put("fpid", fpid)
                .put("app_version", appVersion).put("device_id", deviceId).put("install_id", installId)
                .put("session_id", sessionId).put("components", array);
    }

    @Override
    public boolean equals(Object other) {
        try {
            return other instanceof SsWsApp && toJson().toString().equals(((SsWsApp) other).toJson().toString());
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<SsWsApp> CREATOR = new Creator<SsWsApp>() {
        @Override
        public SsWsApp createFromParcel(Parcel source) {
            try {
                return new SsWsAppBuilder().buildFromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public SsWsApp[] newArray(int size) {
            return new SsWsApp[size];
        }
    };
}
