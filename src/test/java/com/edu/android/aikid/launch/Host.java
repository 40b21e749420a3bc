package com.edu.android.aikid.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The part of the Android system that a run of the app needs under Robolectric: a task's
 * activity stack. It starts each activity the app starts on top of the one below (which pauses,
 * and stops once the new one shows), answers each permission dialog as the user would (grant or deny), lets time pass
 * for delayed work, and destroys a finished activity, resuming the one below it.
 */
public final class Host {
    private final boolean grantPermissions;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Object> answered = new HashSet<>();
    private final boolean verbose;

    public Host(boolean grantPermissions) {
        this(grantPermissions, false);
    }

    /** verbose: prints each thing the system does (for the launcher). */
    public Host(boolean grantPermissions, boolean verbose) {
        this.grantPermissions = grantPermissions;
        this.verbose = verbose;
    }

    private void say(String what) {
        if (verbose) {
            System.out.println("system:      " + what);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return intent;
    }

    /** Leaves a session in the app's user prefs, as a sign-in does. */
    public static void signIn(String sessionKey, long userId) {
        app().getSharedPreferences("user_sp", 0).edit()
                .putString("session_key", sessionKey).putLong("user_id", userId).commit();
    }

    /** Runs the main looper until the condition holds, with up to five seconds for other threads. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            looper.idle();
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity of the intent in this task and runs until the app settles. */
    public Activity start(Intent intent) {
        push(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the main looper, with up to ten seconds of time passing, until nothing is left to do
     * and, for half a second, no other thread (a network call, say) posted anything new.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long waited = 0;
        long quietSince = System.currentTimeMillis();
        while (true) {
            if (!looper.isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            looper.idle();
            if (step()) {
                quietSince = System.currentTimeMillis();
                continue;
            }
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || waited > 10_000) {
                if (System.currentTimeMillis() - quietSince > 500) {
                    return;
                }
                sleep(10);
                continue;
            }
            long delay = Math.max(1, next.toMillis() - android.os.SystemClock.uptimeMillis());
            waited += delay;
            looper.idleFor(Duration.ofMillis(delay));
        }
    }

    /** One thing the system does: answer a permission dialog, start or remove an activity. */
    private boolean step() {
        Intent started = shadowOf(app()).getNextStartedActivity();
        // the permission dialog comes as an activity start too; it is answered below
        if (started != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            push(started);
            return true;
        }
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(app()).denyPermissions(request.requestedPermissions);
            }
            Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            say((grantPermissions ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions)
                    + " to " + top.getClass().getSimpleName());
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        if (top.isFinishing()) {
            say("finished " + top.getClass().getSimpleName());
            ActivityController<? extends Activity> finished = stack.pop().pause();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
            finished.stop().destroy();
            return true;
        }
        return false;
    }

    private void push(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        say("start " + cls.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setIsTaskRoot(below == null);
        stack.push(controller.setup());
        if (below != null) {
            below.stop();
        }
    }
}
