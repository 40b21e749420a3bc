/*
 * Gate that MonitorRegistry.isReportAllowed checks with isBlocked first, then isAllowed.
 */
package com.bytedance.frameworks.core.upload;

public interface UploadGate {
    boolean isAllowed(String path);

    boolean isBlocked();
}
