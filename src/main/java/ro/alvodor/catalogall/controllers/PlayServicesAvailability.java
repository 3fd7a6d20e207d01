/*
 * Lazily created singleton caching whether Google Play services are usable. isAvailable stays
 * false until checkAvailability has run with Application.currentActivity set.
 */
package ro.alvodor.catalogall.controllers;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ro.alvodor.catalogall.Application;

public class PlayServicesAvailability {
    private static final String TAG = PlayServicesAvailability.class.getName();
    private static PlayServicesAvailability instance;

    private boolean playServicesAvailable = false;
    /**
     * Daca se face verificare versiunii de Google Play Services
     */
    private boolean checkEnabled = true;

    /**
     * Not synchronized; intended for the UI thread.
     */
    public static PlayServicesAvailability getInstance() {
        if (instance == null) {
            instance = new PlayServicesAvailability();
        }

        return instance;
    }

    private PlayServicesAvailability() {
    }

    public void checkAvailability() {
        if (checkEnabled) {
            final Context context = Application.currentActivity.getApplicationContext();
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // Any result other than SUCCESS counts as unavailable.
            this.playServicesAvailable = (resultCode == ConnectionResult.SUCCESS);
        }
    }

    public boolean isAvailable() {
        // checkEnabled starts true and nothing in the class changes it.
        return this.checkEnabled && this.playServicesAvailable;
    }
}
