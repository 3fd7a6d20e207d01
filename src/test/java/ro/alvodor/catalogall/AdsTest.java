/*
 * Robolectric tests that check Master's layout against whether Google Play services is installed.
 * When the package is registered in the shadow package manager, Master holds an AdView that has
 * already been asked for a banner, and the drawer still swaps the content pane. Without the
 * package, there is no ad view. Each test goes through AppRobot.start, so Loader's initialization
 * runs before Master is created.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void withPlayServicesMasterShowsTheAdsLayoutAndLoadsABanner() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package is registered before AppRobot.start, so it is already present when Loader
        // and Master are created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        Master master = AppRobot.start().get();
        AdView adView = (AdView) master.findViewById(R.id.adView);
        assertNotNull(adView);
        assertNotNull("resume loads the banner", adView.getLastRequest());
        // A trip through two drawer entries checks that the ads layout still hosts a working
        // content pane.
        AppRobot.drawer(master, "Lists of values");
        AppRobot.drawer(master, "Catalogs");
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
    }

    @Test
    public void withoutPlayServicesMasterUsesThePlainLayout() {
        // No package is registered in this test, so adView must be absent.
        Master master = AppRobot.start().get();
        assertNull(master.findViewById(R.id.adView));
    }
}
