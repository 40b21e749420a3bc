package com.edu.android.aikid.launch;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Robolectric with one process per test, as on a device: Robolectric makes a new Application for
 * each test but keeps the app's classes loaded, so the static state that belongs to one
 * Application (PreferenceStore's cached preferences, ActivityTracker's activities, the native
 * long connection's objects and sockets, the face effects' setup, the settings fetch's last time,
 * AppLog's device store, FileProvider's roots, ClickThrottle's last tap, the lecture cache
 * LectureInfo2, the key log's file logger, the profile reader UserProfileHelper, the network state
 * that NetworkStatus read last) is reset before the
 * test's Application starts, and
 * the process-wide video preloader (PreloadManager) is closed and made anew for it, as is
 * UpdateTaskManager's instance (with the activity filter the Application set).
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * The test class is taken as it stands; the reset work is all in beforeTest.
     */
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (Class<?> holder : new Class<?>[]{com.edu.android.common.prefs.PreferenceStore.class,
                com.edu.android.aikid.teach.effect.EffectHelper.class,
                com.edu.android.aikid.teach.effect.EffectResourceManager.class}) {
            // bootstrappedClass gives the sandbox's copy of the class, the one the app's code runs
            // against. The test's own class literal has separate statics.
            for (Field field : sandbox.bootstrappedClass(holder).getDeclaredFields()) {
                // Only non-final statics are nulled. A final static keeps what it held, so state
                // behind a final field has to be cleared in place, as the tracker's list is below.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Class<?> tracker = sandbox.bootstrappedClass(com.edu.android.common.lifecycle.ActivityTracker.class);
        Field activities = tracker.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(null)).clear();
        Field started = tracker.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        sandbox.bootstrappedClass(com.bytedance.common.wschannel.pushmanager.ShadowPJNI.class).getMethod("reset").invoke(null);
        reset(sandbox, "com.edu.android.config.ConfigManager", "instance", "lastFetchTime");
        reset(sandbox, "com.ss.android.common.c.b_2", "store");
        reset(sandbox, "android.support.v4.content.FileProvider", "sCache");
        reset(sandbox, "com.edu.android.util.ClickThrottle", "lastCallTime");
        reset(sandbox, "com.edu.android.aikid.teach.LectureInfo2", "lectures");
        reset(sandbox, "com.edu.android.common.keylog.MonitorLogger", "sInstance");
        reset(sandbox, "com.edu.android.aikid.mine.activity.UserProfileHelper", "instance");
        reset(sandbox, "com.edu.android.common.network2.NetworkStatus", "initialized");
        // the app has no native library folder here, where SoLoader would look when the Application
        // initializes Fresco: SoLoader takes the host as its test mode, with no native library
        sandbox.bootstrappedClass(com.facebook.soloader.SoLoader.class).getMethod("setInTestMode").invoke(null);
        // Order matters: everything above is reset before super.beforeTest creates the test's
        // Application. PreloadManager and UpdateTaskManager are replaced after it, because the
        // Application's start is what fills them.
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Class<?> preload = sandbox.bootstrappedClass(com.edu.android.common.preload.PreloadManager.class);
        Field instance = preload.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Needs the instance that the Application's start left in sInstance: reading an instance
        // field from a null target throws NullPointerException.
        Object preloader = preload.getField("preloader").get(instance.get(null));
        if (preloader != null) {
            // The old preloader is closed before its manager is dropped, so it cannot run on into
            // the next test.
            preloader.getClass().getMethod("close").invoke(preloader);
        }
        Constructor<?> create = preload.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        // the Application has started: a new manager for it, with the activity filter it set
        Class<?> manager = sandbox.bootstrappedClass(com.edu.android.aikid.update.UpdateTaskManager.class);
        Field holder = manager.getClassLoader().loadClass(manager.getName() + "$InstanceHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Constructor<?> constructor = manager.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        Field filter = manager.getDeclaredField("activityFilter");
        filter.setAccessible(true);
        // Only the filter is carried over from the Application's manager; every other field starts
        // from the constructor's state.
        filter.set(fresh, filter.get(holder.get(null)));
        holder.set(null, fresh);
    }

    /**
     * A Map is emptied in place. Any other field gets its type's zero: 0L for long, false for
     * boolean, null otherwise. Fields of other primitive types cannot take null.
     */
    private static void reset(Sandbox sandbox, String className, String... names) throws Exception {
        // Loaded through the sandbox's loader, so these are the statics the app's code sees, not
        // the test's copies.
        Class<?> cls = sandbox.getRobolectricClassLoader().loadClass(className);
        for (String name : names) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.Map) {
                ((java.util.Map<?, ?>) value).clear();
            } else {
                field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }
}
