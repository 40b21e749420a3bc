/*
 * Contract for a crash monitor: init starts monitoring with a Context, and setListener attaches
 * the CrashDispatcher that receives crash stacks. CrashType names the two crash kinds.
 */
package com.bytedance.article.common.analytics;

import android.content.Context;

public interface CrashMonitor {
    void init(Context context);

    void setListener(CrashDispatcher crashDispatcher);

    public static enum CrashType {
        NATIVE("native"),
        JAVA("java");

        private String name;

        CrashType(String name) {
            this.name = name;
        }

        /**
         * Returns the lowercase string that reports store under crash_type, for example "java" for
         * JAVA.
         */
        public String getName() {
            return name;
        }
    }
}
