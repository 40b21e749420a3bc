package com.edu.android.aikid.launch;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot (needs @GraphicsMode(NATIVE)) and view-tree dump of an activity's window and the
 * windows shown over it (its dialogs), and the user's tap on a view of them.
 */
public final class Screens {
    private Screens() {
    }

    /** The activity's decor view, then each of its other windows (its dialogs) that shows, the top one last. */
    private static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Dialogs carry their activity's window token, so this keeps them and drops other
            // activities' windows; the decor is skipped because it is already first, and hidden or
            // dismissed roots are skipped.
            if (root != decor && root.isShown() && token(root) == token(decor)) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static Object token(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
    }

    /** Draws the window's decor view and the windows over it into a bitmap and writes it as PNG. */
    public static File png(Activity activity, File file) throws IOException {
        Bitmap bitmap = draw(activity);
        // Absolute first, so a bare file name still has a parent directory to create.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A frame of the display: the window's decor view and the windows over it, drawn into a bitmap. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A zero-sized decor could not make a bitmap; this fails early with the likely cause.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            throw new IllegalStateException("decor view is not laid out (is the activity visible?)");
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows(activity)) {
            int[] at = new int[2];
            // Dialogs sit at their own screen offset over the decor; save and restore keep one
            // window's translation from adding to the next.
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** One line per view: class, id name, bounds, visibility, text. */
    public static String tree(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (View window : windows(activity)) {
            dump(window, 0, sb);
        }
        return sb.toString();
    }

    /**
     * Taps what the user sees as name (see {@link #find(Activity, String)}); the tap reaches the
     * nearest view that takes clicks, itself or a parent, or the list item that it is in.
     */
    public static void tap(Activity activity, String name) {
        View target = find(activity, name);
        if (target == null) {
            throw new IllegalStateException("nothing named " + name + " on screen");
        }
        // Climbs until a view with a click listener or the root (whose parent is not a View); the
        // root is clicked even without a listener.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            // Checked before moving up: list item views usually have no listener of their own, so
            // the tap goes to the list as an item click at the item's position.
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /**
     * The top-most shown view whose id is named name (with or without its package:
     * "com.edu.android.aikid:content" is the app's, where "content" is found as the window's), or
     * else whose text it is; null if none.
     */
    public static View find(Activity activity, String name) {
        List<View> windows = windows(activity);
        // From the last window down, so a dialog's view wins over a same-named one on the activity
        // beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, String name) {
        // isShown also covers the ancestors, so a hidden subtree is skipped whole.
        if (!v.isShown()) {
            return null;
        }
        // Equality matches a full "package:entry" name; the suffix matches the bare entry in any
        // package, so "content" also matches "android:content".
        boolean named = v.getId() != View.NO_ID && (idName(v).equals(name) || idName(v).endsWith(":" + name));
        // contentEquals compares the characters, so styled (Spanned) text matches too.
        if (named || (v instanceof TextView && name.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        // Depth-first in child order: the first match wins, not the deepest.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            sb.append(" #").append(idName(v));
        }
        int[] loc = new int[2];
        // Relative to the view's own window, so a dialog's views are placed within the dialog.
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (v instanceof TextView) {
            sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        if (v.getContentDescription() != null) {
            sb.append(" desc=\"").append(v.getContentDescription()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            Resources r = v.getResources();
            // Ids with no resource entry, such as ones set in code, have no name; they are shown
            // as hex instead.
            return r.getResourcePackageName(v.getId()) + ":" + r.getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }
}
