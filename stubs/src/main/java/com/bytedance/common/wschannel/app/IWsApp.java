package com.bytedance.common.wschannel.app;

import android.os.Parcelable;

import com.bytedance.common.wschannel.model.WsComponent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the channel SDK's app registration: who opens the connection (ids that the
 * frontier knows the app and device by; device and install id are decimal strings) and which
 * components receive its frames.
 */
public interface IWsApp extends Parcelable {
    int getAppId();

    String getAppKey();

    int getFPID();

    int getAppVersion();

    String getDeviceId();

    String getInstallId();

    String getSessionId();

    List<WsComponent> getComponentList();

    JSONObject toJson() throws JSONException;
}
