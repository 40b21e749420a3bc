package com.bytedance.common.wschannel.model;

import android.content.ComponentName;

import java.util.List;

/**
 * Stand-in for the channel SDK's component: an app's service that is started with the frames of
 * the apis it accepts and with every connection event.
 */
public class WsComponent {
    private final ComponentName componentName;
    private final List<WsApi> acceptApis;

    public WsComponent(ComponentName componentName, List<WsApi> acceptApis) {
        this.componentName = componentName;
        this.acceptApis = acceptApis;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public List<WsApi> getAcceptApis() {
        return acceptApis;
    }
}
