package com.edu.android.aikid.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.AccountDepend;
import com.ss.android.pushmanager.client.MessageAppManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Starts the app": boots the real Application from the manifest and starts the LAUNCHER
 * activity the way the system does (see {@link Host}), then writes a screenshot (-Dscreen=x.png)
 * and the view tree (x.png.txt, also printed) of the screen on top.
 * Other starts: -Dactivity=.mine.activity.MineActivity (a class, relative to the package), or
 * -Droute=//host/path?k=v (a route the app's router opens); -Dextras=k=v,k2=v2 adds string extras
 * (route parameters for a route). -Dpermissions=denied answers the permission dialogs with "deny".
 * After the start, -Dframe=text has the frontier stand-in push a frame with that payload over the
 * app's websocket channel, and -Dpush=json hands a push message to the push SDK's stand-in as the
 * tap on its notification; then -Dtap=a,b taps, one after the other, what the user sees as a and b
 * (a view's id name or its text, see {@link Screens#tap}); a:=text types the text into a. A
 * signed-in user (-Dsession) has the profile that the sign-in stored. The device's gallery, camera
 * and crop answer with the picture -Dpicture (a PNG of the app's art if not given). -Dmicrophone=speech
 * (or quiet) is what the child says into each recording (src/test/resources/microphone/NAME.wav).
 * Not a test: surefire runs it only with -Dtest=AppLauncher; {@link Launch} runs it without surefire.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void launch() throws Exception {
        // An empty session means no sign-in, and the start runs signed out.
        String session = System.getProperty("session", "");
        if (!session.isEmpty()) {
            Host.signIn(session, backend.server.userId(session));
            // commit writes synchronously, so the number is stored before the profile fetch and
            // the start read it.
            Host.app().getSharedPreferences("user_sp", 0).edit().putString("phone_key", backend.server.mobile(session)).commit();
            // the sign-in stores the user's mobile number, and the profile (name, course and level) as
            // the app fetches it
            boolean[] stored = new boolean[1];
            // Waits until the callback has run, whatever its result. The flag is an array so the
            // lambda can set it.
            ModuleRouter.getService(AccountDepend.class).getuserInfo((success, avatar, response) -> stored[0] = true);
            Host.await(() -> stored[0]);
        }
        // what the child says into each recording: a WAV file of the test resources (microphone/NAME.wav)
        Microphone.install();
        if (!System.getProperty("microphone", "").isEmpty()) {
            Microphone.speak("/microphone/" + System.getProperty("microphone") + ".wav");
        }
        // Only the exact value "denied" denies; any other value grants the permissions.
        Host host = new Host(!"denied".equals(System.getProperty("permissions", "")), true);
        host.pictures(new File(System.getProperty("picture", "src/main/res/drawable-xhdpi/teach_cover_unit1.png")));
        String activity = System.getProperty("activity", "");
        String route = System.getProperty("route", "");
        // Extras are split on "," so a value cannot hold a comma. Each pair is split at its first
        // "=": "a=1,b=x=y,c" gives a="1", b="x=y", c="".
        String[] extras = System.getProperty("extras", "").isEmpty() ? new String[0] : System.getProperty("extras").split(",");
        Activity top;
        if (!route.isEmpty()) {
            // Each extra becomes a route parameter. The activity the router asks for is then
            // started through the host as the system would start it.
            com.bytedance.router.g builder = com.bytedance.router.h.a(Host.app(), route);
            for (String extra : extras) {
                String[] pair = extra.split("=", 2);
                builder.a(pair[0], pair.length > 1 ? pair[1] : "");
            }
            builder.a();
            Intent opened = shadowOf(Host.app()).getNextStartedActivity();
            // Nothing started means no route matched.
            if (opened == null) {
                throw new IllegalStateException("the router opened nothing for " + route);
            }
            top = host.start(opened);
        } else {
            Intent intent;
            if (activity.isEmpty()) {
                intent = Host.launcherIntent();
            } else {
                // A leading dot is relative to the app's package: ".mine.activity.MineActivity"
                // becomes the package name followed by that text.
                String cls = activity.startsWith(".") ? Host.app().getPackageName() + activity : activity;
                intent = new Intent().setComponent(new ComponentName(Host.app(), cls));
            }
            for (String extra : extras) {
                String[] pair = extra.split("=", 2);
                intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
            }
            top = host.start(intent);
        }
        String frame = System.getProperty("frame", "");
        if (!frame.isEmpty()) {
            // once the channel carries the device id that the start's registration made, if it made one
            String deviceId = com.ss.android.common.c.b_2.l();
            host.run(() -> backend.server.frontier.connections() == 1 && (deviceId.isEmpty()
                    || backend.server.frontier.handshakes().stream().anyMatch(path -> path.contains("device_id=" + deviceId + "&"))));
            // push returns how many connections received the frame.
            System.out.println("frontier:    pushed \"" + frame + "\" to " + backend.server.frontier.push(frame) + " connection(s)");
            host.settle();
        }
        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            MessageAppManager.inst().clickNotification(push);
            host.settle();
            // The notification tap may open another screen, so the top is read again.
            top = host.top();
        }
        String taps = System.getProperty("tap", "");
        for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
            // "a:=text" types without waiting. The split is at the first ":=", so the text itself
            // may contain ":=".
            if (name.contains(":=")) {
                System.out.println("user:        types into " + name);
                String[] typed = name.split(":=", 2);
                ((android.widget.TextView) Screens.find(host.top(), typed[0])).setText(typed[1]);
                continue;
            }
            // a second passes before each tap, as the user looks for the next thing to tap
            System.out.println("user:        taps " + name);
            waitFor(host, name);
            host.tap(name);
        }
        // the display draws a frame (Fresco loads an image once its view is drawn), and the user
        // looks at the screen for two seconds: background work of the start (the settings fetch,
        // whose first try over https waits for the plain-http stand-in to drop it) lands
        if (host.top() != null) {
            Screens.draw(host.top());
        }
        // then the user waits (up to a minute) for what shows as this name, such as the home screen
        // once a class has ended
        String wait = System.getProperty("wait", "");
        if (!wait.isEmpty()) {
            System.out.println("user:        waits for " + wait);
            waitFor(host, wait);
        }
        // Real time, so the background work of the start can land before the final settle.
        Thread.sleep(2000);
        host.settle();
        // the frames that follow fade the images in that arrived
        if (host.top() != null) {
            Screens.draw(host.top());
            // Advances the main looper's clock by half a second so the image fade-ins finish
            // before the screenshot.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        top = host.top();
        if (top == null) {
            // The screenshot needs an activity; none is left when the last screen finished itself.
            throw new IllegalStateException("no activity left on screen");
        }
        File screen = new File(System.getProperty("screen", "target/screen.png"));
        Screens.png(top, screen);
        String tree = Screens.tree(top);
        // The view tree is written next to the screenshot, with ".txt" appended to its path.
        Files.write(new File(screen.getPath() + ".txt").toPath(), tree.getBytes(StandardCharsets.UTF_8));
        for (String request : backend.server.served()) {
            System.out.println("backend:     " + request);
        }
        for (String handshake : backend.server.frontier.handshakes()) {
            System.out.println("frontier:    connection " + handshake);
        }
        System.out.println("ingest:      " + backend.server.live.rtmpConnections() + " RTMP connection(s)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartRouter")) {
            System.out.println("router:      " + item.msg);
        }
        // A TreeMap sorts the keys so the printed prefs come out in a stable order.
        System.out.println("user prefs:  " + new java.util.TreeMap<>(Host.app().getSharedPreferences("user_sp", 0).getAll()));
        System.out.println("application: " + Host.app().getClass().getName());
        System.out.println("activity:    " + top.getClass().getName());
        System.out.println("screenshot:  " + screen.getAbsolutePath());
        System.out.println("view tree:   " + screen.getAbsolutePath() + ".txt");
        System.out.print(tree);
    }

    /** The user waits (up to a minute) for what shows as name. */
    private static void waitFor(Host host, String name) {
        // The loop stops when the name shows or after sixty seconds, and returns without error
        // either way.
        for (long end = System.currentTimeMillis() + 60_000;
             Screens.find(host.top(), name) == null && System.currentTimeMillis() < end; ) {
            host.settle();
        }
    }
}
