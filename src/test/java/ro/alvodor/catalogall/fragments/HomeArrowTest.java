/*
 * Checks that adding a catalog from the menu puts a screen on the back stack and turns the drawer
 * toggle into an up arrow. It then checks that the home item returns to the catalog list, brings
 * the drawer indicator back and leaves the activity running.
 */
package ro.alvodor.catalogall.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBarDrawerToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.alvodor.catalogall.AppRobot;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;

/** Part of the start job: the action bar's home arrow and the drawer toggle. */
@RunWith(RobolectricTestRunner.class)
public class HomeArrowTest {

    @Test
    public void homeArrowStepsBackAndTheToggleFollowsTheBackStack() {
        Master master = AppRobot.start().get();
        ActionBarDrawerToggle toggle = ((NavigationFragment) master.getFragmentManager()
                .findFragmentById(R.id.frag_navigation)).drawerToggle;
        AppRobot.menu(master, R.id.action_add_catalog);
        assertTrue(AppRobot.content(master) instanceof CatalogsEditFragment);
        assertFalse("a screen on the back stack shows the up arrow", toggle.isDrawerIndicatorEnabled());

        // The home item acts here as one step back, unlike the back presses in StartTest that can
        // finish the activity.
        AppRobot.menu(master, android.R.id.home);
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
        assertTrue(toggle.isDrawerIndicatorEnabled());
        assertFalse(master.isFinishing());
    }
}
