package com.edu.android.aikid.browser.web;

import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.jsbridge.JsBridgeHandler;

/**
 * The web page screen's bridge module: the common calls (app.fetch, sendLogV3, redirectTo,
 * showPageState, log, preloadWebImage), answered through the page's bridge.
 */
public class CommonBridgeModule extends JsBridgeHandler {
    /**
     * The bridge given here is the one the module's calls answer through.
     */
    public CommonBridgeModule(JsBridge bridge) {
        super(bridge);
    }
}
