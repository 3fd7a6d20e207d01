package ro.alvodor.catalogall.controllers;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Store and retrieve application preferences.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    private boolean userLearnedNavigation;

    private boolean helpFirstStepsShown;

    /**
     * The last navigation item used by the user
     */
    private String lastMenuItem;

    private String lastDatabase;
    private String lastDatabaseName;

    public AppPreferences(final Activity activity) {
        // All values are read once here. Absent keys give false for the flags and null for the
        // strings.
        this.preferences = activity.getSharedPreferences(AppPreferences.PREFERENCES_KEY, Activity.MODE_PRIVATE);

        /* citeste fiecare preferinta in parte */
        this.userLearnedNavigation = this.preferences.getBoolean(USER_LEARNED_NAVIGATION, false);
        this.helpFirstStepsShown = this.preferences.getBoolean(HELP_FIRST_STEPS_SHOWN, false);
        this.lastMenuItem = this.preferences.getString(LAST_OPENED_MENU_ITEM, null);

        this.lastDatabase = this.preferences.getString(LAST_OPENED_DATABASE, null);
        this.lastDatabaseName = this.preferences.getString(LAST_OPENED_DATABASE_NAME, null);
    }

    ;

    /**
     * Writes all five values at once, and commit blocks until they are stored. Per
     * SharedPreferences, a null string removes its key, so the next load reads null again.
     */
    public void save() {
        final SharedPreferences.Editor preferencesEditor = this.preferences.edit();

        preferencesEditor.putBoolean(USER_LEARNED_NAVIGATION, this.userLearnedNavigation);
        preferencesEditor.putBoolean(HELP_FIRST_STEPS_SHOWN, this.helpFirstStepsShown);
        preferencesEditor.putString(LAST_OPENED_MENU_ITEM, this.lastMenuItem);

        preferencesEditor.putString(LAST_OPENED_DATABASE, this.lastDatabase);
        preferencesEditor.putString(LAST_OPENED_DATABASE_NAME, this.lastDatabaseName);

        preferencesEditor.commit();
    }

    /**
     * Preference that stores if the user has learned how to navigate
     *
     * @return true if the user has learned how to navigate, false otherwise
     */
    public boolean isUserLearnedNavigation() {
        return this.userLearnedNavigation;
    }

    /**
     * Preference that stores if the user has learned how to navigate
     *
     * @param userLearnedNavigation true if the user has learned how to navigate, false otherwise
     */
    public void setUserLearnedNavigation(final boolean userLearnedNavigation) {
        // Changes only the in-memory value until save is called, and the same holds for the other
        // setters.
        this.userLearnedNavigation = userLearnedNavigation;
    }

    public void setLastMenuItem(String valueMenuItem) {
        this.lastMenuItem = valueMenuItem;
    }

    public String getLastDatabase() {
        return lastDatabase;
    }

    public void setLastDatabase(String value) {
        this.lastDatabase = value;
    }

    public String getLastDatabaseName() {
        return lastDatabaseName;
    }

    public void setLastDatabaseName(String value) {
        this.lastDatabaseName = value;
    }

    public boolean isHelpFirstStepsShown() {
        return helpFirstStepsShown;
    }

    public void setHelpFirstStepsShown(boolean value) {
        helpFirstStepsShown = value;
    }


    /* Preferences */
    public static final String PREFERENCES_KEY = "ro.alvodor.catalogall.preferences.main";
    public static final String USER_LEARNED_NAVIGATION = "USER_LEARNED_NAVIGATION";

    public static final String HELP_FIRST_STEPS_SHOWN = "PREF_HELP_FIRST_STEPS_SHOWN";

    public static final String LAST_OPENED_MENU_ITEM = "PREF_MENU_ITEM_LAST_OPENED";

    public static final String LAST_OPENED_DATABASE = "DATABASE_LAST_OPENED";

    public static final String LAST_OPENED_DATABASE_NAME = "DATABASE_LAST_OPENED_NAME";
}
