/*
 * A handler first reports through accepts whether a stack string concerns it, and then receives
 * that string with a Context in handle.
 */
package com.bytedance.article.common.analytics;

import android.content.Context;

public interface CrashHandler {
    void handle(Context context, String s);

    boolean accepts(String s);
}
