package ro.alvodor.catalogall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ro.alvodor.catalogall.activities.Loader;
import ro.alvodor.catalogall.activities.Master;

/**
 * Drives the app the way a user starts it: Loader from the manifest, its initialization, then the
 * Master activity it starts. Background tasks run on the calling thread.
 */
public final class AppRobot {

    private AppRobot() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Loader, runs the initialization and returns the Master it starts. */
    public static ActivityController<Master> start() {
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
}
