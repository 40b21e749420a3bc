package com.edu.android.common.permission;

/**
 * Answer to PermissionManager.requestPermissions: onGranted when every permission is held,
 * otherwise onDenied with the first one refused.
 */
public interface PermissionCallback {
    void onGranted();

    /**
     * Called once, with only the first refused permission, in the request's order.
     */
    void onDenied(String permission);
}
