/*
 * Holds process-wide state in public static fields that other classes read directly, such as the
 * catalog database, navigation controller and preferences used by the catalog list. On creation it
 * stores itself in instance, fills settings from string resources and the package's version name,
 * then initializes ACRA crash reporting as set up by the class annotation. Of the static fields,
 * only instance and settings are assigned here, plus playServices when the class loads; the rest
 * are not set in this class.
 */
package ro.alvodor.catalogall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import ro.alvodor.catalogall.business.propertyfield.DatabaseManager;
import ro.alvodor.catalogall.controllers.AppNotifications;
import ro.alvodor.catalogall.controllers.AppPreferences;
import ro.alvodor.catalogall.controllers.NavigationController;
import ro.alvodor.catalogall.controllers.PlayServicesAvailability;
import ro.alvodor.catalogall.controllers.ViewOptions;
import ro.alvodor.catalogall.controllers.support.MemoryCache;

/**
 * Crash reports are posted as JSON over HTTP with basic authentication, the user sees a toast, and
 * each report carries only the fields listed in customReportContent.
 */
@ReportsCrashes(
        formUri = "https://reports.example/api/v1/crashes",
        formUriBasicAuthLogin = "yourlogin",
        formUriBasicAuthPassword = "y0uRpa$$w0rd",
        httpMethod = HttpSender.Method.POST,
        reportType = HttpSender.Type.JSON,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        //included standard
        customReportContent = {ReportField.REPORT_ID, ReportField.USER_EMAIL, ReportField.PHONE_MODEL, ReportField.INSTALLATION_ID,
        ReportField.SHARED_PREFERENCES, ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE,
        ReportField.CRASH_CONFIGURATION, ReportField.USER_CRASH_DATE, ReportField.BUILD, ReportField.STACK_TRACE,
        ReportField.PRODUCT, ReportField.DISPLAY, ReportField.APP_VERSION_NAME, ReportField.AVAILABLE_MEM_SIZE,
        ReportField.USER_APP_START_DATE, ReportField.CUSTOM_DATA, ReportField.BRAND, ReportField.TOTAL_MEM_SIZE,
        ReportField.FILE_PATH, ReportField.ENVIRONMENT, ReportField.USER_COMMENT, ReportField.USER_IP  }
)
public class Application extends android.app.Application {

    private static final String TAG = Application.class.getName();
    public static Application instance;
    public static Activity currentActivity;
    public static ViewOptions settings;

    public static NavigationController navigationController;
    // Assigned when the class is loaded, before onCreate runs.
    public static PlayServicesAvailability playServices = PlayServicesAvailability.getInstance();
    public static DatabaseManager catalogDatabase;
    public static AppPreferences preferences;
    public static AppNotifications notifications;
    public static MemoryCache cache;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA.init comes after initSettings, so an exception while reading settings is thrown
        // before crash reporting is set up.
        instance = this;
        initSettings();
        ACRA.init(this);
    }

    private void initSettings() {
        settings = new ViewOptions();
        // Boolean.valueOf gives true only for the text true in any letter case; any other resource
        // value, empty included, turns the flag off.
        settings.logCodeTimings = Boolean.valueOf(getApplicationContext().getResources().getString(R.string.app_log_code_timings));
        settings.debugMenu = Boolean.valueOf(getApplicationContext().getResources().getString(R.string.app_debug_menu));
        settings.debugCatalogTemplates = Boolean.valueOf(getApplicationContext().getResources().getString(R.string.app_debug_catalog_templates));
        try {
            // Flag 0 asks for no optional package details, since only versionName is read.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            settings.versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version name is empty rather than null.
            settings.versionName = "";
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
