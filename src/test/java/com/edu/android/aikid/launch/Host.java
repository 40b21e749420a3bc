package com.edu.android.aikid.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The part of the Android system that a run of the app needs under Robolectric: a task's
 * activity stack. It starts each activity the app starts on top of the one below (which pauses,
 * and stops once the new one shows), answers each permission dialog as the user would (grant or deny), lets time pass
 * for delayed work, and destroys a finished activity, resuming the one below it. An implicit
 * intent goes to the activity whose intent filter takes it, or else to an app outside this one that
 * the test or the launcher gave (see {@link #outside}), whose answer goes back to the activity that
 * asked for a result, as does the result of an activity of the app that was started for one when
 * it finishes. It runs the services the app starts
 * (one instance each); a service the app binds runs in Robolectric's real bound services
 * (-Drobolectric.bindRealServices=true), and a start of it reaches that instance.
 */
public final class Host {
    private final boolean grantPermissions;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * getLastRequestedPermission keeps returning the same request after it is answered. Without
     * this set, step would answer it on every call and never report idle.
     */
    private final Set<Object> answered = new HashSet<>();
    private final boolean verbose;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Function<Intent, Intent>> outside = new HashMap<>();
    /**
     * Activities whose starter asked for a result (requestCode >= 0). When one finishes, its
     * result goes to the activity below it.
     */
    private final Set<Activity> startedForResult = new HashSet<>();
    /**
     * One counter for all services, so every start gets a new id, as on a device.
     */
    private int startId;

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

    /**
     * An app outside this one that takes the intents of the action: it gets the intent and gives
     * the data of its answer (RESULT_OK), or null (RESULT_CANCELED).
     */
    public void outside(String action, Function<Intent, Intent> app) {
        outside.put(action, app);
    }

    /**
     * The device's gallery, camera and crop, with its external storage mounted: the gallery picks
     * the picture, the camera takes it and the crop gives it back, each into the EXTRA_OUTPUT it
     * is given.
     */
    public void pictures(File picture) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        outside(Intent.ACTION_GET_CONTENT, intent -> new Intent().setData(Uri.fromFile(picture)));
        Function<Intent, Intent> writer = intent -> {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(picture.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Intent();
        };
        outside(MediaStore.ACTION_IMAGE_CAPTURE, writer);
        outside("com.android.camera.action.CROP", writer);
    }

    /** The user taps the view, a second after the last tap (the user looks for it), and the app settles. */
    public void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** The user taps what shows as name (see {@link Screens#tap}), a second after the last tap; the app settles. */
    public void tap(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(top(), name);
        settle();
    }

    /** Leaves a session in the app's user prefs, as a sign-in does. */
    public static void signIn(String sessionKey, long userId) {
        // commit writes before it returns, so the session is stored before the app reads it.
        app().getSharedPreferences("user_sp", 0).edit()
                .putString("session_key", sessionKey).putLong("user_id", userId).commit();
    }

    /** Leaves a session and the profile that its sign-in stored: the name, course and level. */
    public static void signIn(String sessionKey, long userId, String name, String courseId, String levelId) {
        signIn(sessionKey, userId);
        app().getSharedPreferences("user_sp", 0).edit()
                .putString("name", name).putString("course_id", courseId).putString("level_id", levelId).commit();
    }

    /** The device's network is a connected Wi-Fi. */
    public static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi type, subtype 0, available, connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Whether the app logged a line under tag that holds text. */
    public static boolean logged(String tag, String text) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, with up to fifteen seconds for other threads. */
    public static void await(BooleanSupplier condition) {
        await(condition, () -> false);
    }

    /** Does the system's part, as {@link #settle} does, until the condition holds; fifteen seconds at most. */
    public void run(BooleanSupplier condition) {
        await(condition, this::step);
    }

    /** As {@link #run(BooleanSupplier)}, with step of time passing on the app's clock before each look. */
    public void run(BooleanSupplier condition, Duration step) {
        run(() -> {
            // Each look first moves the app's clock by step, so looking is what makes time pass.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.getAsBoolean();
        });
    }

    private static void await(BooleanSupplier condition, BooleanSupplier step) {
        // Wall-clock time, not the looper's clock: the limit bounds real waiting for other
        // threads.
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            looper.idle();
            // A step that did something loops again at once. Only an idle step sleeps, leaving
            // other threads room to post.
            if (!step.getAsBoolean()) {
                sleep(5);
            }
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
        // null before the first start and after the last activity is removed.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the main looper, with up to ten seconds of time passing, until nothing is left to do
     * and, for half a second, no other thread (a network call, say) posted anything new.
     */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long waited = 0;
        // Reset whenever the main looper had work or the system did a step.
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
            // Zero means nothing is scheduled. After ten seconds of app time, settle stops moving
            // the clock and only waits for quiet, so a repeating timer cannot keep it going.
            if (next.isZero() || waited > 10_000) {
                if (System.currentTimeMillis() - quietSince > 500) {
                    return;
                }
                sleep(10);
                continue;
            }
            // Jumps the clock to the next task, at least 1 ms so a task already due still runs.
            // Example: next task at 5000 ms uptime, now 4200 → idleFor 800 ms.
            long delay = Math.max(1, next.toMillis() - android.os.SystemClock.uptimeMillis());
            // Counts app time skipped, not real time.
            waited += delay;
            looper.idleFor(Duration.ofMillis(delay));
        }
    }

    /** One thing the system does: start a service, answer a permission dialog, start or remove an activity. */
    private boolean step() {
        // One action per call, returning true when it acted; callers loop until it returns false.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            startService(service);
            return true;
        }
        Intent started = shadowOf(app()).getNextStartedActivity();
        // the permission dialog comes as an activity start too; it is answered below
        if (started != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            // Explicit intents are always pushed. An implicit one goes outside only when no
            // activity of the app resolves it.
            if (started.getComponent() == null && app().getPackageManager().resolveActivity(started, 0) == null) {
                answerOutside(started);
            } else {
                push(started);
            }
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
                // The grant or denial is also recorded on the app, so later permission checks
                // agree with the answer delivered.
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
            // Device order: the finished activity pauses, the one below restarts, takes the result
            // and resumes, and only then does the finished one stop and get destroyed.
            ActivityController<? extends Activity> finished = stack.pop().pause();
            if (!stack.isEmpty()) {
                stack.peek().restart();
                // The result arrives before resume, as onActivityResult comes before onResume on a
                // device.
                if (startedForResult.remove(finished.get())) {
                    ShadowActivity result = shadowOf(finished.get());
                    shadowOf(top()).receiveResult(finished.get().getIntent(), result.getResultCode(), result.getResultIntent());
                }
                stack.peek().resume();
            }
            finished.stop().destroy();
            return true;
        }
        // A finishing activity under the top is destroyed without touching the top. Only one is
        // removed per step.
        for (ActivityController<? extends Activity> below : stack) {
            if (below.get().isFinishing()) {
                say("finished " + below.get().getClass().getSimpleName());
                stack.remove(below);
                below.destroy();
                return true;
            }
        }
        return false;
    }

    /**
     * The outside app of the intent answers it; the answer goes to the activity that asked for
     * one. An intent that no app takes is dropped.
     */
    private void answerOutside(Intent intent) {
        Function<Intent, Intent> app = outside.get(intent.getAction());
        if (app == null) {
            // on a device the start fails at once (ActivityNotFoundException); here it has happened
            say("no app takes " + intent);
            return;
        }
        say("outside app takes " + intent);
        Intent data = app.apply(intent);
        ShadowActivity.IntentForResult request;
        // Drops earlier for-result records until the one holding this very intent object
        // (reference equality).
        do {
            request = shadowOf(top()).getNextStartedActivityForResult();
        } while (request != null && request.intent != intent);
        // A negative request code means no result was asked for, as with a plain startActivity.
        if (request != null && request.requestCode >= 0) {
            // A null answer from the outside app means the user cancelled.
            shadowOf(top()).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
    }

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            // Reads Robolectric's private fields. If their names or types differ, an
            // IllegalStateException is thrown.
            Object record = field(field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records");
            record = ((Map<?, ?>) record).get(component);
            if (record != null) {
                Service bound = (Service) field(record, "service");
                // the intent of the binding itself is listed as started too
                if (bound != null && !((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                    say("start bound " + component.getShortClassName() + " " + intent.getAction());
                    bound.onStartCommand(intent, 0, ++startId);
                }
                // A component with a bound record never gets a second instance here, even while
                // the record holds no service.
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's bound services are not as expected", e);
        }
        ServiceController<? extends Service> controller = services.get(component);
        if (controller == null) {
            try {
                // Built and created once per component. Later starts reuse it, so onCreate runs
                // once, as for a running service.
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + component, e);
            }
            services.put(component, controller);
        }
        say("start " + component.getShortClassName() + " " + intent.getAction());
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // Looks only at fields declared on the object's own class, not on its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private void push(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity takes " + intent);
            }
            // Sets the component on the caller's own Intent object, so the reference checks
            // against it still match.
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            // The one below pauses before the new activity is built and stops only after setup has
            // shown the new one.
            below.pause();
        }
        say("start " + cls.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // peek leaves the record in place.
        ShadowActivity.IntentForResult request = below == null ? null : shadowOf(below.get()).peekNextStartedActivityForResult();
        // Only the exact intent object the activity below started for a result, with a
        // non-negative code, counts.
        if (request != null && request.intent == intent && request.requestCode >= 0) {
            startedForResult.add(controller.get());
        }
        // finishing activities are no longer the task's root
        boolean root = true;
        for (ActivityController<? extends Activity> other : stack) {
            // Root only if every activity still on the stack is finishing. The first push onto an
            // empty stack is root.
            root &= other.get().isFinishing();
        }
        shadowOf(controller.get()).setIsTaskRoot(root);
        stack.push(controller.setup());
        if (below != null) {
            below.stop();
        }
    }
}
