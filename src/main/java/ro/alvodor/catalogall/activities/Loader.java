package ro.alvodor.catalogall.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import ro.alvodor.catalogall.R;

/*
 * Provides a loading experience and wraps the Application initialization.
 */
public class Loader extends Activity {
    /*
     * Constants
     */
    static final String TAG = Loader.class.getName();

    /*
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the layout
        setContentView(R.layout.activity_loader);
    }

    /**
     * Initialization starts here rather than in onCreate, so it runs again every time this
     * activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Initialize progress bar
        ProgressBar progressIndicator = (ProgressBar) findViewById(R.id.progressIndicator);
        // The tint stays applied while loading; InitializationTask clears it before starting
        // Master.
        progressIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_theme_yellow), PorterDuff.Mode.MULTIPLY);

        // Run the application initialization in the background
        new InitializationTask(this, progressIndicator).execute();

    }
}
