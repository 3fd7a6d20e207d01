package ro.alvodor.catalogall;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's back only finishes the activity; Android's pops the fragment back stack first,
 * and finishes the activity when there is nothing to pop. Registered for every test in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class RealBackActivity extends ShadowActivity {
    @RealObject Activity real;

    @Implementation
    @Override
    protected void onBackPressed() {
        if (!real.getFragmentManager().popBackStackImmediate()) {
            real.finish();
        }
    }
}
