/*
 * Fans a crash stack string out to CrashHandler objects, calling handle only on those whose
 * accepts returns true. The Context given at construction is passed to each handler.
 */
package com.bytedance.article.common.analytics;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class CrashDispatcher {
    private Context context;
    /**
     * Becomes an empty LinkedList in the constructor, and dispatch walks it in insertion order.
     */
    private List<CrashHandler> handlers = null;

    public CrashDispatcher(Context context) {
        this.context = context;
        handlers = new LinkedList<>();
    }

    public void dispatch(String stack) {
        for (CrashHandler handler : handlers) {
            if (handler.accepts(stack)) {
                handler.handle(context, stack);
            }
        }
    }
}
