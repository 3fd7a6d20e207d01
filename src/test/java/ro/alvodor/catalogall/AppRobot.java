package ro.alvodor.catalogall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ro.alvodor.catalogall.activities.Loader;
import ro.alvodor.catalogall.activities.Master;

/**
 * Drives the app the way a user does: Loader from the manifest, its initialization, then the
 * Master activity it starts, the drawer, the action bar menu and the views on screen. Background
 * tasks run on the calling thread.
 */
public final class AppRobot {

    private AppRobot() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide animation run to its end, as frames would on a device. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        idle();
    }

    /** Starts Loader, runs the initialization and returns the Master it starts. */
    public static ActivityController<Master> start() {
        // Crouton's queue is a singleton: a hint left showing by an earlier test would hold back ours
        Crouton.cancelAllCroutons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class).setup();
        idle();
        Intent next = shadowOf(loader.get()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("Loader did not start Master");
        }
        ActivityController<Master> master = Robolectric.buildActivity(Master.class, next).setup();
        idle();
        return master;
    }

    /** The fragment shown in the content pane. */
    public static Fragment content(Activity master) {
        idle();
        return master.getFragmentManager().findFragmentById(R.id.frag_content);
    }

    /** Picks the drawer entry whose text is the given one. */
    public static void drawer(Activity master, String entry) {
        pick((ListView) master.findViewById(R.id.lvMainMenuItems), entry);
        settle((DrawerLayout) master.findViewById(R.id.master_layout));
    }

    /** Taps the row of the list (drawer, preference screen, ...) that shows the given text. */
    public static void pick(ListView list, String entry) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(entry)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No entry " + entry + " in list " + list);
    }

    public static List<String> drawerEntries(Activity master) {
        ListView list = (ListView) master.findViewById(R.id.lvMainMenuItems);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return entries;
    }

    /** Clicks an action bar menu item, as the framework dispatches it to the fragments. */
    public static void menu(Activity master, int itemId) {
        shadowOf(master).clickMenuItem(itemId);
        idle();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    /** Clicks the first visible view under root whose text is the given one. */
    public static void click(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("No view with text " + text + " in " + texts(root));
        }
        found.performClick();
        idle();
    }

    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
