/*
 * Coordinates update prompts with the activity lifecycle. init(HostConfig) must run before the
 * first getInstance, because the constructor reads the context from the static host config. That
 * init also registers the callback whose cancel() marks the manager ready through onReady. onReady
 * notifies weakly held listeners, then acts only if a new version exists: a forced update shows
 * the tip dialog over the last started activity, and an optional one shows the available dialog at
 * most once or starts a Wi-Fi pre-download. After readiness, later activity starts repeat the
 * forced prompt.
 */
package com.edu.android.aikid.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.common.utility.NetworkChecker;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.ActivityProvider;
import com.edu.android.common.depend.api.PlayerService.VersionCheckedListener;
import com.edu.android.util.ProcessUtils;
import com.ss.android.common.HostConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateTaskManager {
    /**
     * Set by init(HostConfig) and read once by the constructor, so it must be non-null before the
     * singleton is first created.
     */
    private static HostConfig hostConfig;

    public static void init(HostConfig config) {
        hostConfig = config;
        UpdateHelper.initialize(hostConfig, new UpdateCheckCallback() {
            @Override
            public void cancel() {
                // The update check reports that it has finished through cancel(), and this is the
                // only caller of the private onReady.
                UpdateTaskManager.getInstance().onReady();
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, so that call must come
     * after init(HostConfig).
     */
    static class InstanceHolder {
        static UpdateTaskManager INSTANCE = new UpdateTaskManager();
    }

    public static UpdateTaskManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Listeners are held weakly, so registering does not keep them alive; entries are never
     * removed, and cleared ones are skipped in onReady.
     */
    private List<WeakReference<VersionCheckedListener>> listeners = new ArrayList<>();

    private Context context;

    /**
     * Becomes true only in onReady and is never reset.
     */
    private boolean ready = false;


    /**
     * Last activity seen in onActivityStarted and never cleared, so it may refer to a finishing
     * activity; that is why every show call first checks isFinishing.
     */
    private Activity currentActivity;

    public interface ActivityFilter{
        boolean accept(Activity activity);
    }

    /**
     * When set, activities it rejects never get the forced tip dialog; null lets every activity
     * through.
     */
    private ActivityFilter activityFilter;

    /**
     * Throws NullPointerException if init(HostConfig) has not run yet.
     */
    private UpdateTaskManager(){
        context = hostConfig.getContext();
    }

    public void init(ActivityFilter filter){
        this.activityFilter = filter;
    }


    public void registerLifecycleCallbacks() {
        AppContext.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                // Before readiness nothing is shown here, because onReady handles the first prompt
                // itself.
                if (ready && UpdateHelper.getInstance().isForceUpdate()) {
                    if (activityFilter != null && !activityFilter.accept(currentActivity)) {
                        return;
                    }
                    // Skips showing when a tip dialog is already up, so dialogs don't stack, and
                    // when the activity is closing.
                    if (!UpdateHelper.getInstance().isTipDialogShowing() && !currentActivity.isFinishing()) {
                        UpdateHelper.getInstance().showTipDialog(currentActivity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // The check starts after the callbacks are registered, so currentActivity is tracked from
        // this point onward.
        UpdateHelper.getInstance().checkUpdateAsync();
    }

    public void addListener(VersionCheckedListener listener){
       if(listener==null){
           return;
       }
        listeners.add(new WeakReference<>(listener));
    }


    private void onReady() {
        ready = true;
        for (WeakReference<VersionCheckedListener> listenerSoftReference : listeners) {
            if (listenerSoftReference == null) continue;
            VersionCheckedListener listener = listenerSoftReference.get();
            if (listener != null) listener.onVersionChecked();
        }
        boolean hasNewVersion = UpdateHelper.getInstance().hasNewVersion();
        boolean isForceUpdate = UpdateHelper.getInstance().isForceUpdate();
        // Optional-update dialogs use the provider's activity, which stays null if no provider is
        // registered; forced updates use currentActivity instead.
        Activity activity = null;
        ActivityProvider provider = ModuleRouter.getService(ActivityProvider.class);
        if(provider!=null){
            activity = provider.getActivity();
        }
        if (hasNewVersion) {
            if (isForceUpdate) {
                // A forced prompt needs the app in the foreground and an activity already started;
                // otherwise onActivityStarted shows it later.
                if (ProcessUtils.isAppInForeground(context) && currentActivity != null && !UpdateHelper.getInstance().isTipDialogShowing()) {
                    if (activityFilter != null && !activityFilter.accept(currentActivity)) {
                        return;
                    }
                    if (!currentActivity.isFinishing()) {
                        UpdateHelper.getInstance().showTipDialog(currentActivity);
                    }
                }
            } else {
                // Optional update: a ready APK shows the dialog once. Otherwise, Wi-Fi starts a
                // silent pre-download, and any other network shows the dialog once.
                if (UpdateHelper.getInstance().isApkReady()) {
                    if(!UpdateHelper.getInstance().isNormalDialogShown()){
                        UpdateHelper.getInstance().showAvailableDialog(activity);
                        UpdateHelper.getInstance().markNormalDialogShown();
                    }
                } else {
                    if (NetworkChecker.isWifi(context)) {
                        UpdateHelper.getInstance().startPreDownload();
                    } else  if(!UpdateHelper.getInstance().isNormalDialogShown()){
                        UpdateHelper.getInstance().showAvailableDialog(activity);
                        UpdateHelper.getInstance().markNormalDialogShown();
                    }
                }
            }
        }
    }

    public void showPendingUpdate(){
        Activity activity = null;
        ActivityProvider provider = ModuleRouter.getService(ActivityProvider.class);
        if(provider!=null){
            activity = provider.getActivity();
        }
        // The normal-dialog flag is shared with onReady, so the pending dialog appears at most
        // once across both paths.
        if(!UpdateHelper.getInstance().isNormalDialogShown()){
            UpdateHelper.getInstance().markNormalDialogShown();
            UpdateHelper.getInstance().showAvailableDialog(activity);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean hasPendingUpdate(){
        return UpdateHelper.getInstance().hasNewVersion();
    }

}
