/*
 * Static helpers for shared SDK needs: checking connectivity, showing centered short toasts from
 * any thread, building request headers that describe the app and device, and reading the app's
 * label and version name. The label and version fall back to fixed Chinese texts meaning "unknown
 * app" and "unknown version" when anything fails.
 */
package com.android.ttcjpaysdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    public static boolean isNetworkAvailable(Context context) {
        // Stays false when the service is missing, there is no active network, the network is not
        // connected, or anything throws.
        boolean available = false;
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //必须判断NetworkInfo是否为null
             NetworkInfo info = cm.getActiveNetworkInfo();
             if ((info != null) && info.isConnected()) {
                 available = true;
             }
        }catch (Exception e){

        }
        return available;
    }

    public static void showToast(Context context, int resourceKey) {
        // This overload resolves the resource before any null check, so the context must not be
        // null here.
        String msg = context.getString(resourceKey);
        showToast(context, msg);
    }

    public static void showToast(final Context context, final String msg) {
        showToastInternal(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void showToastInternal(Context context, String msg, int duration, int gravity) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts must be shown on the main thread. From another thread the call is posted to the
        // main looper and re-enters this method, which then takes the else branch.
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    showToastInternal(context, msg, duration, gravity);
                }
            });

        } else {
            try {
                Toast toast = Toast.makeText(context, msg, duration);

                if (toast != null) {
                    toast.setGravity(gravity, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Map<String,String> buildHeaders(Context context) {
        Map<String,String> headers = new HashMap<String,String>();
        // An example device header is
        // "app_name=Demo;app_version=1.0;sdk_version=28;os=android;os_version=9;device=X"; the
        // last pair has no trailing semicolon.
        headers.put("TTCJ-Pay-Channel", "1.2");
        StringBuilder builder = new StringBuilder();
        builder.append("app_name").append("=").append(getAppName(context)).append(";");
        builder.append("app_version").append("=").append(getAppVersion(context)).append(";");
        // Build.VERSION.SDK is the API level as a string.
        builder.append("sdk_version").append("=").append(Build.VERSION.SDK).append(";");
        builder.append("os").append("=").append("android").append(";");
        builder.append("os_version").append("=").append(Build.VERSION.RELEASE).append(";");
        builder.append("device").append("=").append(Build.MODEL);
        headers.put("TTCJ-Pay-DeviceInfo", builder.toString());
        return headers;
    }

    /**
     * The source of the cashier's events: the package of the app that opened it ("" without a
     * context).
     */
    public static String getSource(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName(Context context){
        String appName="未知应用";
        if(null==context)
            return appName;
        try{
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // Each step that yields null or an empty value returns the fallback name instead of
            // throwing.
            if(null==pm||TextUtils.isEmpty(context.getPackageName()))
                return appName;
            // A package-not-found exception from this lookup is caught below and also yields the
            // fallback.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(null==applicationInfo)
                return appName;
            CharSequence charSequence = pm.getApplicationLabel(applicationInfo);
            if(null==charSequence||TextUtils.isEmpty(charSequence.toString()))
                return appName;
            return charSequence.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return appName;
    }
    public static String getAppVersion(Context context){
        String versionName="未知版本";
        if(null==context)
            return versionName;
        try{
            // Unlike getAppName, this uses the given context's package manager rather than the one
            // from the application context.
            PackageManager pm = context.getPackageManager();
            if(null==pm)
                return versionName;
            PackageInfo packageInfo= pm.getPackageInfo(context.getPackageName(), 0);
            if(null==packageInfo)
                return versionName;
            // versionName is the user-facing string, not the integer version code; an empty one
            // falls back.
            String tempVersionName=packageInfo.versionName;
            if(TextUtils.isEmpty(tempVersionName))
                return versionName;
            return tempVersionName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return versionName;
    }
}
