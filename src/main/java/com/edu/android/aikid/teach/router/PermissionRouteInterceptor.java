/*
 * Gates two paths on runtime permissions: the have_class path needs camera, microphone and
 * storage, and the prepare path needs microphone and storage. The first a method checks the string
 * from request.b() and returns true when a required permission is missing. The second, given an
 * Activity, logs alert events, asks for the permissions through PermissionManager and, once they
 * are granted, starts HaveClassActivity or PrepareActivity itself with the Intent from
 * request.g().
 */
package com.edu.android.aikid.teach.router;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.bytedance.router.b_2;
import com.edu.android.aikid.teach.activity.HaveClassActivity;
import com.edu.android.aikid.teach.activity.PrepareActivity;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.permission.PermissionCallback;
import com.edu.android.common.permission.PermissionManager;
import com.edu.android.common.utils.EventLogger;

public class PermissionRouteInterceptor implements com.bytedance.router.b.a_2 {
    @Override
    public boolean a(b_2 request) {
        // have_class is tested first, so a string containing both paths is treated as have_class,
        // and any other string returns false.
        if (request.b().contains("//teach/have_class")) {
            if (!PermissionManager.getInstance().hasPermissions(AppContext.getInstance(),
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                return true;
        } else if (request.b().contains("//teach/prepare")) {
            if (!PermissionManager.getInstance().hasPermissions(AppContext.getInstance(),
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                return true;
        }
        return false;
    }

    @Override
    public boolean a(Context context, b_2 request) {
        if (context instanceof Activity) {
            // This event is logged for any path whenever the microphone permission is missing,
            // before the path check runs.
            if (!PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                EventLogger.logEvent("show_microphone_alert");
            }
            if (request.b().contains("//teach/have_class")) {
                if (!PermissionManager.getInstance().hasPermission(context, Manifest.permission.CAMERA)) {
                    EventLogger.logEvent("show_camera_alert", true);
                }
                // Requests all three permissions; the callback below starts the activity only when
                // they are granted.
                PermissionManager.getInstance().requestPermissions((Activity) context,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, new PermissionCallback() {

                            @Override
                            public void onGranted() {
                                Intent intent = request.g();
                                // setClass replaces whatever component the Intent named, so this
                                // branch always opens HaveClassActivity.
                                intent.setClass(context, HaveClassActivity.class);
                                context.startActivity(intent);
                                // When the request came from PrepareActivity, that activity is
                                // finished after the new one starts, so pressing back does not
                                // return to it.
                                if (context instanceof PrepareActivity) {
                                    ((PrepareActivity) context).finish();
                                }
                            }

                            @Override
                            public void onDenied(String curPermission) {
                                // On denial only a debug line is written, and no activity is
                                // started.
                                Logger.d("SmartRouter", "onDenied " + curPermission + "==>" + request.b());
                            }
                        });

            } else if (request.b().contains("//teach/prepare")) {
                PermissionManager.getInstance().requestPermissions((Activity) context,
                        new String[]{
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, new PermissionCallback() {

                            @Override
                            public void onGranted() {
                                Intent intent = request.g();
                                intent.setClass(context, PrepareActivity.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onDenied(String curPermission) {
                                Logger.d("SmartRouter", "onDenied " + curPermission + "==>" + request.b());
                            }
                        });
            }
        }
        // Returns true for every call, including one with a non-Activity context, where nothing is
        // requested or started.
        return true;
    }
}
