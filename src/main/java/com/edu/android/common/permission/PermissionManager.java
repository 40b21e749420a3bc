/*
 * Holds each request that has to ask the system in one shared list, so that the result the
 * activity passes back can be matched to its callback by activity and permission array. A request
 * whose permissions are all held never enters the list. A result is judged by checking each
 * permission again, not by the grant codes it arrives with.
 */
package com.edu.android.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime permissions. requestPermissions answers at once when everything is held; otherwise it
 * asks the system and keeps the callback until the activity hands the result to
 * onRequestPermissionsResult (BaseActivity and BaseFragment do).
 */
public class PermissionManager {
    /**
     * Every request goes to the system with this same code, and results are told apart by activity
     * and permissions rather than by code.
     */
    private static final int REQUEST_CODE = 0x5e;
    private static PermissionManager instance;

    /**
     * Guarded by its own lock; an entry lives from requestPermissions until its result comes back.
     */
    private final List<Pending> pending = new ArrayList<>();

    private static class Pending {
        final Activity activity;
        final String[] permissions;
        final PermissionCallback callback;

        Pending(Activity activity, String[] permissions, PermissionCallback callback) {
            this.activity = activity;
            this.permissions = permissions;
            this.callback = callback;
        }
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        // An empty array passes, so requesting no permissions calls onGranted at once.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Stored before the system is asked, so the result can find it when it comes back.
        synchronized (pending) {
            pending.add(new Pending(activity, permissions, callback));
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Answers the oldest request of this activity for these permissions.
     */
    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        Pending request = null;
        synchronized (pending) {
            Iterator<Pending> iterator = pending.iterator();
            while (iterator.hasNext()) {
                Pending candidate = iterator.next();
                // The activity is matched by identity and the permissions by content and order:
                // {CAMERA, RECORD_AUDIO} does not match {RECORD_AUDIO, CAMERA}. With two equal
                // requests pending, the older one is taken.
                if (candidate.activity == activity && Arrays.equals(candidate.permissions, permissions)) {
                    iterator.remove();
                    request = candidate;
                    break;
                }
            }
        }
        if (request == null || request.callback == null) {
            return;
        }
        // Rechecked in the request's order: with camera granted and audio refused,
        // onDenied(RECORD_AUDIO) is the only call made.
        for (String permission : request.permissions) {
            if (!hasPermission(activity, permission)) {
                request.callback.onDenied(permission);
                return;
            }
        }
        request.callback.onGranted();
    }
}
