/*
 * Walks the three catalog entries of the drawer. With no catalog open, each entry shows
 * CatalogsClosedFragment under its own title, and a button there leads to the catalog list. A
 * catalog is then created and opened from that list. Information then shows its name, its
 * description and three buttons, each opening its own screen. Configuration's two rows push
 * screens that the back button pops again.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.fragments.CatalogsClosedFragment;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;
import ro.alvodor.catalogall.fragments.catalog.CatalogConfigurationFragment;
import ro.alvodor.catalogall.fragments.catalog.CatalogInfoFragment;
import ro.alvodor.catalogall.fragments.catalog.DataConfigEditFragment;
import ro.alvodor.catalogall.fragments.catalog.DataItemsListFragment;
import ro.alvodor.catalogall.fragments.catalog.PropertyFieldsFragment;

@RunWith(RobolectricTestRunner.class)
public class CatalogInfoTest {

    @Test
    public void informationAndConfigurationOfTheOpenCatalog() {
        Master master = AppRobot.start().get();
        // The title must follow the drawer entry even though every entry shows the same
        // closed-catalog placeholder.
        for (String entry : new String[] {"Information", "Data", "Configuration"}) {
            AppRobot.drawer(master, entry);
            assertTrue(AppRobot.content(master) instanceof CatalogsClosedFragment);
            assertEquals(entry, String.valueOf(master.getActionBar().getTitle()));
        }
        AppRobot.click(AppRobot.content(master).getView(), "Show all catalogs");
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);

        // a catalog made and opened from the list
        AppRobot.menu(master, R.id.action_add_catalog);
        ((EditText) master.findViewById(R.id.txtName)).setText("Books");
        ((EditText) master.findViewById(R.id.txtItemName)).setText("Book");
        ((EditText) master.findViewById(R.id.txtDescription)).setText("What I read");
        AppRobot.menu(master, R.id.action_save);
        // The list fragment's root view is the ListView itself, so child 0 is the row of the only
        // catalog, and checking its switch opens that catalog.
        ListView list = (ListView) AppRobot.content(master).getView();
        ((Switch) list.getChildAt(0).findViewById(R.id.swtDatabase)).setChecked(true);

        AppRobot.drawer(master, "Information");
        // texts keeps layout order, so this also checks the order of the header, the description
        // and the three buttons.
        assertEquals(Arrays.asList("Catalog: Books", "What I read", "Data", "Data properties", "Display configuration"),
                AppRobot.texts(AppRobot.content(master).getView()));
        AppRobot.click(AppRobot.content(master).getView(), "Data");
        assertTrue(AppRobot.content(master) instanceof DataItemsListFragment);
        AppRobot.drawer(master, "Information");
        AppRobot.click(AppRobot.content(master).getView(), "Data properties");
        assertTrue(AppRobot.content(master) instanceof PropertyFieldsFragment);
        AppRobot.drawer(master, "Information");
        AppRobot.click(AppRobot.content(master).getView(), "Display configuration");
        assertTrue(AppRobot.content(master) instanceof DataConfigEditFragment);

        // configuration: each entry opens its screen with a back stack entry
        AppRobot.drawer(master, "Configuration");
        assertTrue(AppRobot.content(master) instanceof CatalogConfigurationFragment);
        // android.R.id.list is the ListView of the configuration screen, and pick taps the row
        // showing the given text.
        AppRobot.pick((ListView) master.findViewById(android.R.id.list), "Data properties");
        assertTrue(AppRobot.content(master) instanceof PropertyFieldsFragment);
        // Back pops the entry pushed by the pick, so the configuration list comes back before the
        // next row is tried.
        master.onBackPressed();
        AppRobot.idle();
        assertTrue(AppRobot.content(master) instanceof CatalogConfigurationFragment);
        AppRobot.pick((ListView) master.findViewById(android.R.id.list), "Data item display");
        assertTrue(AppRobot.content(master) instanceof DataConfigEditFragment);
        master.onBackPressed();
        AppRobot.idle();
        assertTrue(AppRobot.content(master) instanceof CatalogConfigurationFragment);
    }
}
