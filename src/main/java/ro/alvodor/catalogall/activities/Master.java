package ro.alvodor.catalogall.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.components.Validator;
import ro.alvodor.catalogall.fragments.NavigationFragment;
import ro.alvodor.catalogall.support.ActivityResultListener;

/**
 * The root activity which coordinates all the application Fragments.
 */
public class Master extends Activity {
    /**
     * Instance fields
     */
    private boolean exitPending = false;

    /**
     * Title restored by resetTitle. changeTitle sets it to either the previous title or the new
     * one.
     */
    private CharSequence savedTitle;

    /**
     * Single listener notified about activity results.
     */
    private ActivityResultListener resultListener;

    /*
     * Constants
     */
    private static final String TAG = Master.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create
        super.onCreate(savedInstanceState);
        // Published before anything else, so code reached from onCreate sees this activity as
        // current.
        Application.currentActivity = this;

        // Definition
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Load page: the version of the main screen which loads AD is different
        if (Application.playServices.isAvailable())
            setContentView(R.layout.activity_master_ads);
        else
            setContentView(R.layout.activity_master);


        // By Default hide the progress bar
        setProgressBarIndeterminateVisibility(false);

        // Initialize the components
        Log.i(TAG, "onCreate :: Application components are initializing");
        // Left null unless settings.logCodeTimings is set; the timing log at the end checks the same flag
        // before using it.
        Stopwatch navigationLoadedStopwatch = (Application.settings.logCodeTimings)
                ? Stopwatch.createStarted()
                : null;
        NavigationFragment navigation = (NavigationFragment) getFragmentManager().findFragmentById(R.id.frag_navigation);
        // Binds the drawer to the master layout, so setContentView must already have run.
        navigation.setUp(R.id.frag_navigation, (DrawerLayout) findViewById(R.id.master_layout));

        // Application first run: mark the first steps help as shown
        if (!Application.preferences.isHelpFirstStepsShown()) {
            // Only the flag is stored here; the catalogs view is shown on every create.
            Application.preferences.setHelpFirstStepsShown(true);
        }

        // Show catalog view
        Application.navigationController.navigateToPath("catalogs_view", false);

        // Statistics TIMER
        if (Application.settings.logCodeTimings) {
            Log.d(TAG, String.format("TIMER Navigation initialization took %d ms.",
                    navigationLoadedStopwatch.stop().elapsed(TimeUnit.MILLISECONDS)));
        }
    }

    @Override
    protected void onPause() {
        // Saves state and shuts the database. onResume reopens the manager and the last catalog,
        // so the two must stay paired.
        super.onPause();

        // Save controller information not changed by the activities / fragments on where the
        // user currently navigates
        Application.preferences.save();

        // Clear notifications
        Application.notifications.dismissAll();

        // close database
        Application.catalogDatabase.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide the icon on master activity
        if (getActionBar() != null)
            getActionBar().setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // Open the database if necessary
        try {
            // Reopened on every resume to match the shutdown in onPause. A failure is only logged
            // and leaves the activity running.
            Application.catalogDatabase.openManager(this);
            if (Application.preferences.getLastDatabase() != null) {
                Application.catalogDatabase.openCatalog(Application.preferences.getLastDatabase(),
                        Application.preferences.getLastDatabaseName());
                // Refresh only after a catalog is reopened, so views reload from it.
                Application.navigationController.refreshCatalogItem();
            }
        } catch (PersistenceException e) {
            Log.e(TAG, "Database not accessible: " + e.getMessage(), e);
        }

        // Load banner ads if ads are active
        if (Application.playServices.isAvailable()) {
            // adView exists only in the ads layout, which onCreate chooses with the same check.
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * On a root view, a press with no exit armed goes home and arms exitPending. Otherwise a valid
     * Validator component swallows the press. At top level on a non-root view, the press goes home
     * and arms exitPending. The next press then reaches the default handling.
     */
    @Override
    public void onBackPressed() {
        // True if the fragment is at root level
        boolean returnToCatalogsSelection = getFragmentManager().getBackStackEntryCount() == 0;
        boolean currentFragmentRendersRootView = Application.navigationController.isRootView();
        if (currentFragmentRendersRootView && !exitPending) {
            Application.navigationController.goHome();
            exitPending = true;
        } else {
            // Try to resolve the back button press normally
            if (Application.navigationController.getCurrentFragment() instanceof Validator && ((Validator)Application.navigationController.getCurrentFragment()).isValid()) {
                // Valid component: nothing to do
            } else {

                // An empty back stack on a non-root view means a top-level screen other than home.
                if (returnToCatalogsSelection && !currentFragmentRendersRootView) {
                    // Return to the catalog selection menu, where the exit logic can be triggered
                    Application.navigationController.goHome();
                    exitPending = true;
                } else {
                    // Either we are not on the root screen, or we are and the action will close the program
                    super.onBackPressed();
                }
            }

        }
    }

    /**
     * Handles the "back" arrow of the action bar; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Back arrows are always implemented through Fragments manager
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
            // Cleared after the arrow press, so the arrow never arms an exit, even when
            // onBackPressed set the flag.
            exitPending = false;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        // Exit pending is set ONLY if the user presses the back button, not if he presses the arrow
        // in the top left corner

        return handled;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Notify the listener
        if (resultListener != null) {
            // Only one listener is held, and results reach only that listener.
            resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * Methods
     */
    public void changeTitle(String newTitle, boolean rememberCurrent) {
        // With rememberCurrent, the current title is kept for resetTitle. Otherwise the new title
        // itself becomes the one resetTitle restores.
        if (getActionBar() == null) {
            Log.e(TAG, "changeTitle :: The master action bar is null. The title will not be updated.");
            return;
        } else {
            if (rememberCurrent) {
                savedTitle = getActionBar().getTitle();
            } else {
                savedTitle = newTitle;
            }

            getActionBar().setTitle(newTitle);
        }
    }

    public void resetTitle() {
        if (getActionBar() == null) {
            Log.e(TAG, "resetTitle :: The master action bar is null. The title will not be updated.");
            return;
        } else {
            // Restores the title kept by the last changeTitle. The icon is re-hidden as in
            // onResume.
            getActionBar().setTitle(savedTitle);
            // Force hiding
            getActionBar().setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops result delivery.
     */
    public void setResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
