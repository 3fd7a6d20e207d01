/*
 * Runs application startup on a background thread and then opens the main screen. doInBackground
 * hands off to loadData, which fills the shared Application statics step by step and reports
 * success as TRUE or FALSE. onPostExecute passes that result to onInitialized on the UI thread,
 * which starts Master only on success. Timings are logged only when settings.logCodeTimings is
 * set.
 */
package ro.alvodor.catalogall.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.BusinessException;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.DatabaseManager;
import ro.alvodor.catalogall.controllers.AppNotifications;
import ro.alvodor.catalogall.controllers.AppPreferences;
import ro.alvodor.catalogall.controllers.support.MemoryCache;

/**
 * The Object parameters are forwarded to loadData but not read there. Integer progress values go
 * to updateProgress, and the Boolean result goes to onInitialized.
 */
class InitializationTask extends AsyncTask<Object, Integer, Boolean> {
    /**
     * The loader serves as the Context for preferences and the database manager, as the current
     * activity, and as the starter of Master.
     */
    final Loader loader;
    private final ProgressBar progressBar;

    public InitializationTask(Loader loader, ProgressBar progressIndicator) {
        this.loader = loader;
        progressBar = progressIndicator;
    }

    /**
     * Order matters: preferences is created before the database, because opening the last
     * catalog reads it. Every step writes Application statics.
     */
    protected Boolean loadData(Object... params) {
        // This stays null unless the flag is set; the finally block checks the same flag before
        // using it.
        Stopwatch initializeTimer = (Application.settings.logCodeTimings)
                ? Stopwatch.createStarted()
                : null;

        try {
            // Create the application
            Application.appContext = loader.getApplicationContext();
            Application.currentActivity = loader;

            /*
             * Preferences
             */
            Application.preferences = new AppPreferences(loader);

            /*
             * Cache
             */
            Application.cache = new MemoryCache();

            /*
             * Catalog database.
             * Opens the data manager and the last used catalog.
             */
            Stopwatch initDatabaseTimer = (Application.settings.logCodeTimings)
                    ? Stopwatch.createStarted()
                    : null;
            // openManager must succeed before openCatalog, which opens the catalog whose id and
            // name the preferences last stored.
            Application.catalogDatabase = new DatabaseManager();
            try {
                Application.catalogDatabase.openManager(loader);

                // Open also the last catalog
                if (Application.preferences.getLastDatabase() != null)
                    Application.catalogDatabase.openCatalog(
                            Application.preferences.getLastDatabase(),
                            Application.preferences.getLastDatabaseName());
            } catch (PersistenceException e) {
                // Wrapping the error in BusinessException sends it to the outer catch, so a
                // database failure makes the whole initialization return FALSE.
                Log.e(Loader.TAG, "Cannot initialize data manager: " + e.getMessage(), e);
                throw new BusinessException(e);
            } finally {
                // This runs on failure too, so the database timing is logged even when opening
                // throws.
                if (Application.settings.logCodeTimings) {
                    initDatabaseTimer.stop();
                    Log.d(Loader.TAG, String.format("TIMER Data access initialization took %d ms.",
                            initDatabaseTimer.elapsed(TimeUnit.MILLISECONDS)));
                }
            }

            /*
             * Notifications
             */
            Application.notifications = new AppNotifications();

            /*
             * Google Play services availability
             */
            Application.playServices.checkAvailability();

        } catch (BusinessException e) {
            // Only BusinessException is turned into a FALSE result; the steps after the failing
            // one are skipped.
            Log.e(Loader.TAG, "Application not initialized: " + e.getMessage(), e);
            return Boolean.FALSE;
        } finally {
            if (Application.settings.logCodeTimings) {
                initializeTimer.stop();
                Log.d(
                        Loader.TAG,
                        String.format("TIMER Application initialization took %d ms.",
                                initializeTimer.elapsed(TimeUnit.MILLISECONDS))
                );
            }
        }

        // Reached only when every step finished without a BusinessException.
        return Boolean.TRUE;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return loadData(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    /**
     * This is an empty hook that subclasses may override to show progress.
     */
    protected void updateProgress(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onInitialized(result);
    }

    /**
     * A null or FALSE result returns early, so Master is never started and the loader screen
     * stays.
     */
    protected void onInitialized(Boolean success) {
        // Nothing to do when the initialization failed
        if (success == null || !success)
            return;

        // Reset the progress bar tint
        progressBar.getIndeterminateDrawable().clearColorFilter();

        // Start the Main Activity
        Intent intent = new Intent(loader, Master.class);
        // The tint was cleared first, undoing the colour filter that the Loader set on the
        // indeterminate drawable.
        loader.startActivity(intent);
    }
}
