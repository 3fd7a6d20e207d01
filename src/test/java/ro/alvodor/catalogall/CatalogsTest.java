/*
 * Robolectric tests of the catalog list screen. They cover adding, opening, editing and deleting
 * catalogs through the action bar, the row switch and the row popup menu. They also cover name
 * validation, template import with its progress dialog, and how storage errors and scrolled rows
 * are handled. The helpers fill and save the catalog form, read the list fragment's ListView, and
 * toggle or open the menu of its first visible row. Other helpers confirm the latest dialog and
 * fetch stores from Application.catalogDatabase by reference name. Each test starts a fresh Master
 * through AppRobot.start.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;
import ro.alvodor.catalogall.fragments.catalog.CatalogInfoFragment;
import ro.alvodor.catalogall.support.JsonListHelper;

@RunWith(RobolectricTestRunner.class)
public class CatalogsTest {

    @Test
    public void addOpenEditAndDeleteCatalogs() throws Exception {
        Master master = AppRobot.start().get();
        // A fresh start has no catalogs, so the content shows the hint to add the first one.
        assertTrue(AppRobot.texts(master.findViewById(android.R.id.content))
                .contains(master.getString(R.string.app_notification_add_first_catalog)));

        AppRobot.menu(master, R.id.action_add_catalog);
        Spinner templates = (Spinner) master.findViewById(R.id.spCatalogTemplates);
        // Template position 0 is "None" and position 1 is "Books", which is why the import helpers
        // select position 1.
        assertEquals("None", templates.getItemAtPosition(0).toString());
        assertEquals("Books", templates.getItemAtPosition(1).toString());
        save(master, "My Books", "Read ones");
        assertEquals(Arrays.asList("My Books"), AppRobot.texts(list(master)));

        // the switch opens the catalog, remembered and named in the drawer, and closes it again
        toggle(master, true);
        // The database name is derived from the catalog name: "My Books" becomes "my_books", and
        // opening it records that name as the last database.
        assertEquals("my_books", Application.preferences.getLastDatabase());
        assertTrue(AppRobot.drawerEntries(master).contains("Catalog: My Books"));
        toggle(master, false);
        // Unchecking the switch closes the catalog, so no current database name remains and the
        // drawer header goes back to its empty text.
        assertFalse(Application.catalogDatabase.currentDatabaseName().isPresent());
        assertTrue(AppRobot.drawerEntries(master).contains("No catalog selected"));

        // Tapping the row opens the catalog's information screen, and the drawer then returns to
        // the list for the row menu.
        list(master).performItemClick(list(master).getChildAt(0), 0, 0);
        assertTrue(AppRobot.content(master) instanceof CatalogInfoFragment);
        AppRobot.drawer(master, "Catalogs");

        rowMenu(master, R.id.action_edit_catalog);
        // The edit form comes back filled from the stored catalog, each label followed by its
        // value; the item name "Book" was set by save.
        assertEquals(Arrays.asList("Name", "My Books", "Item name", "Book", "Description", "Read ones"),
                AppRobot.texts(AppRobot.content(master).getView()));
        save(master, "Old Books", "Read ones");
        Catalog edited = store().findAll().get(0);
        assertEquals("Old Books", edited.getCatalogName());
        // Renaming keeps the database name chosen at creation, so the catalog still points to the
        // same data.
        assertEquals("my_books", edited.getDatabaseName());

        rowMenu(master, R.id.action_delete_catalog);
        // Delete asks first, and confirm presses the dialog's positive button.
        confirm();
        assertTrue(store().findAll().isEmpty());
        assertEquals(0, list(master).getAdapter().getCount());
    }

    @Test
    public void requiredAndDuplicateNamesAreRefused() throws Exception {
        Master master = AppRobot.start().get();
        AppRobot.menu(master, R.id.action_add_catalog);
        // An empty name makes save also leave the item name empty, so both required fields get the
        // error and nothing is stored.
        save(master, "", "");
        for (int id : new int[] {R.id.txtName, R.id.txtItemName}) {
            assertEquals("This field is required", String.valueOf(((EditText) master.findViewById(id)).getError()));
        }
        assertTrue(store().findAll().isEmpty());

        // This first valid catalog takes the database name "my_books".
        save(master, "My Books", "");
        // the same name in other letters, then another name with the same database name
        for (String name : new String[] {"MY BOOKS", "my_books"}) {
            // The toast list is reset so the latest toast can only come from this round.
            ShadowToast.reset();
            AppRobot.menu(master, R.id.action_add_catalog);
            save(master, name, "");
            assertEquals("A catalog with this name already exists", ShadowToast.getTextOfLatestToast());
            assertEquals(1, store().findAll().size());
            // The drawer returns to the list so the next round opens a fresh add form.
            AppRobot.drawer(master, "Catalogs");
        }
    }

    @Test
    @Config(qualifiers = "tr")
    public void aNameWithACapitalIIsAcceptedInATurkishLocale() throws Exception {
        Master master = AppRobot.start().get();
        AppRobot.menu(master, R.id.action_add_catalog);
        save(master, "Ideas", "");
        assertEquals("ideas", store().findAll().get(0).getDatabaseName());
    }

    @Test
    public void templateImportFillsTheCatalogAndReusesExistingLists() throws Exception {
        Master master = AppRobot.start().get();
        // The dialog text holds one line per import step; for the Books template these include
        // adding "Genres" and importing two items.
        assertEquals("Importing the catalog template…\nReading the template.\nAdding the list of values \"Genres\"."
                + "\nCreating the data properties.\nCreating the display configuration.\nImporting 2 items."
                + "\nImport finished.", importBooks(master, "Books"));
        // A second import of the same template meets "Genres" already stored and reports keeping
        // it instead of adding a copy.
        String second = importBooks(master, "More Books");
        assertTrue(second, second.contains("The list of values \"Genres\" already exists and is kept."));
        assertFalse(second, second.contains("Adding the list"));

        ListOfValuesDao lists = (ListOfValuesDao) reference("LISTSOFVALUES_REFERENCE");
        // Only one list of values exists after both imports, so the second import reused it.
        assertEquals(1, lists.findAll(Optional.absent()).size());
        // Both catalogs came from the same template, so the first row's catalog has four fields
        // and two items whichever it is.
        toggle(master, true);
        List<PropertyField> fields = ((PropertyFieldDao) reference("PROPERTYFIELD_REFERENCE")).findAll(Optional.absent());
        assertEquals(4, fields.size());
        for (PropertyField field : fields) {
            // Only the "genre" field links to a list, and that link is the id of the single kept
            // "Genres" list; every other field has null.
            assertEquals(field.getFieldId().equals("genre") ? lists.findByName("Genres").getId() : null,
                    field.getListOfValues());
        }
        assertEquals("title", ((DataConfigStore) reference("DATACONFIG_REFERENCE")).findFirst().getPrimaryField());
        assertEquals(2, ((DataItemDao) reference("DATAITEM_REFERENCE")).findAll(Optional.absent()).size());
    }

    @Test
    public void aFailedTemplateImportLetsTheUserCloseItsDialog() throws Exception {
        Master master = AppRobot.start().get();
        // a file left where the catalog's database folder goes makes the import fail
        assertTrue(new File(master.getFilesDir(), "books.cblite2").createNewFile());
        AppRobot.menu(master, R.id.action_add_catalog);
        ((Spinner) master.findViewById(R.id.spCatalogTemplates)).setSelection(1);
        save(master, "Books", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text never reaches "Import finished.", yet the positive button is enabled, so the
        // user can close the dialog and return to the list.
        assertFalse(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Import finished."));
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
    }

    @Test
    public void aTemplateValueIsReadAsAValueOfItsGeneralType() throws Exception {
        // org.json reads 1999 as an Integer, so asking for Number values must accept subclasses
        // for the list to hold it.
        assertEquals(Arrays.asList(1999),
                JsonListHelper.getJsonValues(new JSONObject("{\"year\": 1999}"), "year", Number.class));
    }

    @Test
    public void deletingTheOpenCatalogOfAScrolledRowClosesItAndRemovesItsDatabase() throws Exception {
        Master master = AppRobot.start().get();
        // Thirty catalogs, C10 to C39, are saved straight into the store; that is more rows than
        // fit on the screen.
        for (int i = 10; i < 40; i++) {
            Catalog catalog = new Catalog();
            catalog.setCatalogName("C" + i);
            catalog.setDatabaseName("c" + i);
            store().save(catalog);
        }
        AppRobot.drawer(master, "Catalogs");
        // the first row shown after scrolling is a recycled view; its switch and menu act on its
        // own catalog (the list goes back to the top when the switch rebinds it)
        String name = scroll(master);
        // Ten scroll steps move past the top, so the first visible row shows a later catalog than
        // C10.
        assertFalse(name, name.equals("C10"));
        toggle(master, true);
        // Each catalog's database is kept in the files folder as its lowercased database name plus
        // ".cblite2", for example "c25.cblite2".
        File database = new File(master.getFilesDir(), name.toLowerCase() + ".cblite2");
        assertTrue(database.exists());

        // The switch rebinding returned the list to the top, so the same scrolling must again
        // bring the same catalog first.
        assertEquals(name, scroll(master));
        rowMenu(master, R.id.action_delete_catalog);
        confirm();
        // Deleting the open catalog closes it, clears the remembered last database, resets the
        // drawer header, removes its database folder and removes it from the store.
        assertFalse(Application.catalogDatabase.currentDatabaseName().isPresent());
        assertNull(Application.preferences.getLastDatabase());
        assertTrue(AppRobot.drawerEntries(master).contains("No catalog selected"));
        assertFalse(database.exists());
        assertNull(store().findByKey(name));
    }

    @Test
    public void aListThatCannotBeReloadedShowsNoStaleRows() throws Exception {
        Master master = AppRobot.start().get();
        AppRobot.menu(master, R.id.action_add_catalog);
        save(master, "My Books", "");
        assertEquals(1, list(master).getChildCount());
        // a storage error: the application database is closed when the list resumes
        store().getDatabase().close();
        // Resuming by hand reloads the list against the closed database; the load fails, an alert
        // reports it and the former row is no longer shown.
        AppRobot.content(master).onResume();
        AppRobot.idle();
        assertEquals("The catalogs cannot be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, list(master).getChildCount());
    }

    @Test
    public void openingAnotherCatalogRemembersIt() throws Exception {
        Master master = AppRobot.start().get();
        for (String name : new String[] {"A", "B"}) {
            Catalog catalog = new Catalog();
            catalog.setCatalogName(name);
            catalog.setDatabaseName(name.toLowerCase());
            // Catalogs A and B are stored directly, with database names "a" and "b".
            store().save(catalog);
        }
        AppRobot.drawer(master, "Catalogs");
        toggle(master, true);
        // the switch of the other row, then a tap on the first row: each rebinds the list
        ((Switch) list(master).getChildAt(1).findViewById(R.id.swtDatabase)).setChecked(true);
        AppRobot.idle();
        // Checking B's switch while A is open switches to B and records it as the last database.
        assertEquals("b", Application.preferences.getLastDatabase());
        list(master).performItemClick(list(master).getChildAt(0), 0, 0);
        AppRobot.idle();
        // Tapping A's row records both its database name and its display name.
        assertEquals("a", Application.preferences.getLastDatabase());
        assertEquals("A", Application.preferences.getLastDatabaseName());
    }

    /**
     * Creates a catalog from the Books template and returns the import dialog's text. It then
     * closes the dialog with its positive button and checks that the list is shown again.
     */
    private static String importBooks(Master master, String name) {
        AppRobot.menu(master, R.id.action_add_catalog);
        ((Spinner) master.findViewById(R.id.spCatalogTemplates)).setSelection(1);
        save(master, name, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRobot.content(master) instanceof CatalogsListFragment);
        return text;
    }

    /** Fills the catalog form (item name "Book" unless the name is empty) and saves it. */
    private static void save(Master master, String name, String description) {
        ((EditText) master.findViewById(R.id.txtName)).setText(name);
        ((EditText) master.findViewById(R.id.txtItemName)).setText(name.isEmpty() ? "" : "Book");
        ((EditText) master.findViewById(R.id.txtDescription)).setText(description);
        AppRobot.menu(master, R.id.action_save);
    }

    private static ListView list(Master master) {
        return (ListView) AppRobot.content(master).getView();
    }

    /**
     * Scrolls the list ten times by 100 pixels and returns the first text of the first visible
     * row, which is the catalog's name.
     */
    private static String scroll(Master master) {
        for (int i = 0; i < 10; i++) {
            list(master).scrollListBy(100);
        }
        return AppRobot.texts(list(master).getChildAt(0)).get(0);
    }

    /**
     * Sets the switch of the first visible row, then idles so the open or close it triggers has
     * finished.
     */
    private static void toggle(Master master, boolean on) {
        ((Switch) list(master).getChildAt(0).findViewById(R.id.swtDatabase)).setChecked(on);
        AppRobot.idle();
    }

    /**
     * Opens the popup menu of the first visible row and runs the given item on the latest popup
     * menu, as a tap on it would.
     */
    private static void rowMenu(Master master, int itemId) {
        list(master).getChildAt(0).findViewById(R.id.imgItemMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        AppRobot.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRobot.idle();
    }

    /**
     * Fetches a store or DAO by reference name from Application.catalogDatabase; callers cast it
     * to its type.
     */
    private static Object reference(String name) {
        return Application.catalogDatabase.getReference(name);
    }

    private static CatalogStore store() {
        return (CatalogStore) reference("CATALOGS_REFERENCE");
    }
}
