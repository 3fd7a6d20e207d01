/*
 * Starts Master and checks the home screen, drawer navigation, back handling, the one-time opening
 * of the drawer and the open catalog surviving a restart. The first test checks the first-run
 * state: catalog list content, title, an open drawer and its exact entries. Later drawer picks
 * replace the content and close the drawer. The last two tests destroy the activity and start a
 * new one, so what they check must outlast the activity.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;
import ro.alvodor.catalogall.fragments.HelpFragment;
import ro.alvodor.catalogall.fragments.ListsOfValuesFragment;
import ro.alvodor.catalogall.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startDrawerBackAndExit() {
        ActivityController<Master> controller = AppRobot.start();
        Master master = controller.get();
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
        assertEquals("Catalogs", String.valueOf(master.getActionBar().getTitle()));

        DrawerLayout drawer = (DrawerLayout) master.findViewById(R.id.master_layout);
        assertTrue("the drawer opens by itself on the first run", drawer.isDrawerOpen(GravityCompat.START));
        // The order of the entries is checked exactly; with no catalog open, the catalog entry
        // reads "No catalog selected", and it becomes "Catalog: Books" once one is opened.
        assertEquals(Arrays.asList("Catalogs", "No catalog selected", "Information", "Data", "Configuration",
                "Other", "Lists of values", "Settings", "Help", "Debug"), AppRobot.drawerEntries(master));

        AppRobot.drawer(master, "Lists of values");
        assertTrue(AppRobot.content(master) instanceof ListsOfValuesFragment);
        assertEquals("Lists of values", String.valueOf(master.getActionBar().getTitle()));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        AppRobot.drawer(master, "Settings");
        assertTrue(AppRobot.content(master) instanceof SettingsFragment);
        AppRobot.drawer(master, "Help");
        assertTrue(AppRobot.content(master) instanceof HelpFragment);

        // back goes home first, the next back leaves the app
        master.onBackPressed();
        // The drawer visited Settings and then Help, yet one back lands on the catalog list, so
        // drawer picks do not stack up on each other.
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
        assertFalse(master.isFinishing());
        // Under RealBackActivity, a back that finds nothing on the fragment back stack to pop
        // finishes the activity.
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void backOnTheHomeScreenRightAfterTheStartLeavesOnTheSecondPress() {
        Master master = AppRobot.start().get();
        // Right after start the drawer is open; the first back still leaves the app running on the
        // catalog list, and only the second one finishes it.
        master.onBackPressed();
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
        assertFalse(master.isFinishing());
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void drawerOpensByItselfOnlyUntilTheUserOpenedIt() {
        ActivityController<Master> controller = AppRobot.start();
        DrawerLayout drawer = (DrawerLayout) controller.get().findViewById(R.id.master_layout);
        drawer.closeDrawers();
        // settle lets the drawer finish moving, so the open made by the user is complete before
        // the activity is torn down.
        AppRobot.settle(drawer);
        drawer.openDrawer(GravityCompat.START);
        AppRobot.settle(drawer);
        controller.pause().stop().destroy();

        Master again = AppRobot.start().get();
        DrawerLayout drawerAgain = (DrawerLayout) again.findViewById(R.id.master_layout);
        // The user opened the drawer once in the previous run, so a fresh start no longer opens it
        // by itself.
        assertFalse(drawerAgain.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theOpenCatalogStaysOpenAcrossPauseResumeAndRestart() throws Exception {
        ActivityController<Master> controller = AppRobot.start();
        Master master = controller.get();
        Catalog catalog = new Catalog();
        catalog.setCatalogName("Books");
        catalog.setItemName("Book");
        catalog.setDatabaseName("books");
        ((CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE")).save(catalog);
        AppRobot.drawer(master, "Catalogs");
        ListView list = (ListView) AppRobot.content(master).getView();
        // Clicking the swtDatabase control in Books' row opens the catalog, which adds the
        // "Catalog: Books" drawer entry.
        list.getAdapter().getView(0, null, list).findViewById(R.id.swtDatabase).performClick();
        assertTrue(AppRobot.drawerEntries(master).contains("Catalog: Books"));

        controller.pause().resume();
        // currentDatabaseName holds the database name "books", not the catalog name "Books".
        assertEquals("books", Application.catalogDatabase.currentDatabaseName().get());
        controller.pause().stop().destroy();

        Master again = AppRobot.start().get();
        assertEquals("books", Application.catalogDatabase.currentDatabaseName().get());
        assertTrue(AppRobot.drawerEntries(again).contains("Catalog: Books"));
        assertEquals("Books", ((CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE"))
                .findAll().get(0).getCatalogName());
    }
}
