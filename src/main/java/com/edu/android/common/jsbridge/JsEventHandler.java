package com.edu.android.common.jsbridge;

import java.util.List;
import java.util.Map;

/**
 * Turns what a page posts through the bridge (app.fetch with POST: its path, form fields and
 * headers) into events for a listener, the category being the path.
 */
public interface JsEventHandler extends JsBridgeHandler.FormPoster {
    /**
     * Called with the post's path as category and its form fields as params.
     */
    interface Listener {
        void onEvent(String category, Map<String, String> params, List<com.bytedance.retrofit2.a.b_2> extra);
    }

    void setListener(Listener listener);
}
