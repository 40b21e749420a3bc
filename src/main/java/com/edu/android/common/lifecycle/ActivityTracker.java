/*
 * Tracks live activities and whether the app is in the foreground. register installs lifecycle
 * callbacks that keep activities in creation order and count started minus stopped activities;
 * when that count goes from 0 to 1 the registered LifecycleListeners get onForeground, and when it
 * falls back to 0 they get onBackground. register must run once, before any activity is created,
 * since earlier activities are never tracked and a second call would move every count twice.
 */
package com.edu.android.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.common.utility.b.b_2;
import com.edu.android.common.network.AppInitHelper;

import java.util.Iterator;
import java.util.LinkedList;

public final class ActivityTracker {
    /**
     * Oldest-created first. Lifecycle callbacks arrive on the main thread and the list has no
     * locking, so findActivityBelow and finishAll belong on that thread too.
     */
    private static LinkedList<Activity> activities = new LinkedList();
    static final b_2<LifecycleListener> listeners = new b_2();
    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none is started.
     */
    private static int startedCount;

    public ActivityTracker() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing first keeps at most one entry per activity even if this callback
                // repeats for it.
                activities.remove(activity);
                activities.add(activity);
            }

            public void onActivityStarted(Activity activity) {
                // Example: A starts (0 to 1, foreground fired), B starts over it (1 to 2), A stops
                // (2 to 1), B stops (1 to 0, background fired in onActivityStopped).
                if (startedCount == 0) {
                    ActivityStateReporter.reportStarted(activity);
                    // Listeners are skipped entirely when listeners.a() is true, and null entries
                    // are passed over.
                    if (!listeners.a()) {
                        Iterator iterator = listeners.iterator();

                        while(iterator.hasNext()) {
                            ActivityTracker.LifecycleListener listener = (ActivityTracker.LifecycleListener)iterator.next();
                            if (listener != null) {
                                listener.onForeground();
                            }
                        }
                    }
                }

                // Incremented after the zero check, so the check sees the count from before this
                // activity.
                ++startedCount;
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                // Decremented before the check, mirroring onActivityStarted, so only the stop of
                // the last started activity reaches zero.
                --startedCount;
                if (startedCount == 0) {
                    ActivityStateReporter.reportStopped(activity);
                    if (!listeners.a()) {
                        Iterator iterator = listeners.iterator();

                        while(iterator.hasNext()) {
                            ActivityTracker.LifecycleListener listener = (ActivityTracker.LifecycleListener)iterator.next();
                            if (listener != null) {
                                listener.onBackground();
                            }
                        }
                    }
                }

            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities leave the list, so findActivityBelow and finishAll see only
                // ones not yet destroyed.
                activities.remove(activity);
            }
        });
        // The listener from AppInitHelper is added here, so it hears foreground and background
        // changes from registration onward.
        addListener(AppInitHelper.getInstance().getAppStateListener());
    }

    /**
     * Returns the nearest activity created before self that is non-null and not finishing, or null
     * if self is absent or nothing older qualifies. Example: with [A, B, C] and B finishing,
     * findActivityBelow(C) skips B and returns A.
     */
    public static Activity findActivityBelow(Activity self) {
        LinkedList<Activity> activities = ActivityTracker.activities;
        boolean found = false;
        int i = activities.size() - 1;

        while(i >= 0) {
            if (found) {
                Activity activity = activities.get(i);
                if (activity != null && !activity.isFinishing()) {
                    return activity;
                }
            } else {
                Activity activity = activities.get(i);
                if (activity == self) {
                    found = true;
                }
            }

            --i;
        }

        return null;
    }

    /**
     * Calls finish on each tracked activity, oldest first; entries are removed only by
     * onActivityDestroyed, not here.
     */
    public static void finishAll() {
        Iterator iterator = activities.iterator();

        while(iterator.hasNext()) {
            Activity activity = (Activity)iterator.next();
            activity.finish();
        }

    }

    /**
     * Synchronized on the class; a null listener, or one for which listeners.c returns true, is
     * not added.
     */
    public static synchronized void addListener(ActivityTracker.LifecycleListener listener) {
        if (listener != null) {
            if (!listeners.c(listener)) {
                listeners.a(listener);
            }
        }

    }

    /**
     * Both methods run inside onActivityStarted and onActivityStopped on the same thread, so they
     * should return quickly.
     */
    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }
}
