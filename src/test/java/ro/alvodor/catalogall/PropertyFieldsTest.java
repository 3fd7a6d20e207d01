/*
 * Robolectric tests for a catalog's data properties: the list, the add and edit form with its type
 * warnings, reorder mode and delete confirmation. openCatalog creates and opens a Books catalog
 * through the UI, and configuration opens an entry of the Configuration screen. form fills the
 * field id, label and type without saving, while add also saves. Rows are read as texts of the
 * lvElements list, and row actions go through the popup menu listener. openCatalog, configuration
 * and screen are package-visible static methods that other tests can call.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.fragments.catalog.PropertyFieldEditFragment;
import ro.alvodor.catalogall.fragments.catalog.PropertyFieldsFragment;

@RunWith(RobolectricTestRunner.class)
// Android's back pops the fragment back stack (Robolectric's only finishes), as in ListsOfValuesTest
public class PropertyFieldsTest {

    @Test
    public void addEditWarnAndDeleteProperties() {
        Master m = openCatalog();
        configuration(m, "Data properties");
        // Before any property exists, the screen shows the hint to add the first one.
        assertTrue(AppRobot.texts(screen(m)).contains("There are no data properties yet. Add your first property from the action bar."));
        add(m, "title", "Title", PropertyFieldType.TEXT);
        add(m, "year", "Year", PropertyFieldType.NUMBER);
        assertEquals(Arrays.asList("Title", "Year"), rows(m));

        rowMenu(m, 0, R.id.action_edit_propertyField);
        // When editing, the field id box is disabled, so the id cannot change after the property
        // is created.
        assertFalse(screen(m).findViewById(R.id.txtFieldId).isEnabled());
        // The warning depends on the old and new type: Text to Number "may lose" values, and Text
        // to Date "will lose" them.
        type(m, PropertyFieldType.NUMBER);
        assertTrue(AppRobot.texts(screen(m)).contains("Changing the type from Text to Number may lose values that cannot be converted."));
        type(m, PropertyFieldType.DATE_PICKER);
        assertTrue(AppRobot.texts(screen(m)).contains("Changing the type from Text to Date will lose the existing values."));
        // The type is set back to Text before saving, so only the label changes, and the row keeps
        // its place as "Name", "Year".
        type(m, PropertyFieldType.TEXT);
        ((EditText) screen(m).findViewById(R.id.txtLabel)).setText("Name");
        AppRobot.menu(m, R.id.action_save);
        assertEquals(Arrays.asList("Name", "Year"), rows(m));

        rowMenu(m, 1, R.id.action_delete_propertyField);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message quotes the label of the property being deleted.
        assertEquals("Delete the property \"Year\"?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.idle();
        assertEquals(Arrays.asList("Name"), rows(m));
    }

    @Test
    public void duplicateFieldIdAndEmptyFieldsAreRefused() {
        Master m = openCatalog();
        configuration(m, "Data properties");
        add(m, "title", "Title", PropertyFieldType.TEXT);
        // "TITLE" differs from "title" only in case, yet the test expects it to be refused with a
        // toast while the form stays open.
        add(m, "TITLE", "Other title", PropertyFieldType.TEXT);
        assertEquals("A property with this field id already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobot.content(m) instanceof PropertyFieldEditFragment);
        ((EditText) screen(m).findViewById(R.id.txtFieldId)).setText("");
        AppRobot.menu(m, R.id.action_save);
        assertEquals("This field is required", String.valueOf(((EditText) screen(m).findViewById(R.id.txtFieldId)).getError()));
        assertTrue(AppRobot.content(m) instanceof PropertyFieldEditFragment);
    }

    @Test
    public void selectTypesNeedAListOfValues() throws Exception {
        Master m = openCatalog();
        configuration(m, "Data properties");
        // With no lists stored, choosing Select one shows a notice on the form, and saving toasts
        // that a list is required.
        add(m, "genre", "Genre", PropertyFieldType.ONE_SELECT);
        assertTrue(AppRobot.texts(screen(m)).contains("The type Select one needs a list of values, but none is defined yet."));
        assertEquals("List of values is required", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobot.content(m) instanceof PropertyFieldEditFragment);

        // Two lists are saved through the DAO so that the list spinner has entries to choose from.
        for (String name : Arrays.asList("Authors", "Genres")) {
            ListOfValues list = new ListOfValues();
            list.setListName(name);
            list.setElements(Arrays.asList("x"));
            ((ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE")).save(list);
        }
        // Back leaves the refused form, and form then opens a new one with Select many.
        m.onBackPressed();
        form(m, "genre", "Genre", PropertyFieldType.MULTI_SELECT);
        ((Spinner) screen(m).findViewById(R.id.spListOfValues)).setSelection(1);
        AppRobot.menu(m, R.id.action_save);
        assertEquals(Arrays.asList("Genre"), rows(m));
        rowMenu(m, 0, R.id.action_edit_propertyField);
        // Reopening the property must restore the chosen list in the spinner.
        assertEquals("Genres", String.valueOf(((Spinner) screen(m).findViewById(R.id.spListOfValues)).getSelectedItem()));
        type(m, PropertyFieldType.TEXT);
        assertTrue(AppRobot.texts(screen(m)).contains("Changing the type from Select many to Text will lose the existing values."));
    }

    @Test
    public void reorderCancelRestoresAndSaveKeepsTheOrder() {
        Master m = openCatalog();
        configuration(m, "Data properties");
        add(m, "a", "A", PropertyFieldType.TEXT);
        add(m, "b", "B", PropertyFieldType.TEXT);
        add(m, "c", "C", PropertyFieldType.TEXT);

        AppRobot.menu(m, R.id.action_reorder);
        // In reorder mode, the down arrow on the first row swaps A and B, and cancel restores A,
        // B, C.
        list(m).getChildAt(0).findViewById(R.id.imgPropertyFieldDown).performClick();
        AppRobot.idle();
        assertEquals(Arrays.asList("B", "A", "C"), rows(m));
        AppRobot.menu(m, R.id.action_cancel);
        assertEquals(Arrays.asList("A", "B", "C"), rows(m));

        AppRobot.menu(m, R.id.action_reorder);
        // The up arrow on the third row moves C above B, giving A, C, B. That order is saved, then
        // read again after leaving and reopening the screen.
        list(m).getChildAt(2).findViewById(R.id.imgPropertyFieldUp).performClick();
        AppRobot.idle();
        AppRobot.menu(m, R.id.action_save);
        m.onBackPressed();
        configuration(m, "Data properties");
        assertTrue(AppRobot.content(m) instanceof PropertyFieldsFragment);
        assertEquals(Arrays.asList("A", "C", "B"), rows(m));
    }

    @Test
    public void aFieldThatCannotBeLoadedIsNotReplacedByABlankForm() {
        Master m = openCatalog();
        configuration(m, "Data properties");
        add(m, "title", "Title", PropertyFieldType.TEXT);
        // a storage error: the lists of values cannot be read
        ((ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE")).getDatabase().close();
        rowMenu(m, 0, R.id.action_edit_propertyField);
        assertEquals("The data properties cannot be loaded.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppRobot.content(m) instanceof PropertyFieldsFragment);
    }

    /** Starts the app and adds and opens a catalog through the catalogs screen. */
    static Master openCatalog() {
        Master m = AppRobot.start().get();
        // Closes the drawer and lets it settle before the action bar menu is used.
        DrawerLayout drawer = (DrawerLayout) m.findViewById(R.id.master_layout);
        drawer.closeDrawers();
        AppRobot.settle(drawer);
        AppRobot.menu(m, R.id.action_add_catalog);
        ((EditText) screen(m).findViewById(R.id.txtName)).setText("Books");
        ((EditText) screen(m).findViewById(R.id.txtItemName)).setText("Book");
        // No template is chosen and no dialog follows the save here; the catalogs list shows right
        // away.
        AppRobot.menu(m, R.id.action_save);
        ((Switch) ((ListView) AppRobot.content(m).getView()).getChildAt(0).findViewById(R.id.swtDatabase)).setChecked(true);
        AppRobot.idle();
        return m;
    }

    /** Picks an entry of the Configuration screen. */
    static void configuration(Master m, String entry) {
        AppRobot.drawer(m, "Configuration");
        // The Configuration screen lists its entries in android.R.id.list, and the entry is picked
        // by its text.
        AppRobot.pick((ListView) screen(m).findViewById(android.R.id.list), entry);
    }

    static View screen(Master m) {
        // android.R.id.content is the activity's content frame, so lookups search whichever
        // fragment is showing.
        return m.findViewById(android.R.id.content);
    }

    private static void add(Master m, String fieldId, String label, PropertyFieldType type) {
        form(m, fieldId, label, type);
        AppRobot.menu(m, R.id.action_save);
    }

    /**
     * Leaves the form open without saving, so tests can check refusals or set the list spinner
     * first.
     */
    private static void form(Master m, String fieldId, String label, PropertyFieldType type) {
        AppRobot.menu(m, R.id.action_add_propertyField);
        ((EditText) screen(m).findViewById(R.id.txtFieldId)).setText(fieldId);
        ((EditText) screen(m).findViewById(R.id.txtLabel)).setText(label);
        type(m, type);
    }

    /**
     * The type is selected by its position in the spinner's adapter, so the spinner order does not
     * matter. Idle lets the selection listener show its notice or warning.
     */
    @SuppressWarnings("unchecked")
    private static void type(Master m, PropertyFieldType type) {
        Spinner spinner = (Spinner) screen(m).findViewById(R.id.spType);
        spinner.setSelection(((ArrayAdapter<PropertyFieldType>) spinner.getAdapter()).getPosition(type));
        AppRobot.idle();
    }

    private static ListView list(Master m) {
        // The properties screen reuses the lvElements id for its list.
        return (ListView) screen(m).findViewById(R.id.lvElements);
    }

    private static List<String> rows(Master m) {
        // The tests compare these texts with the labels alone, in row order.
        return AppRobot.texts(list(m));
    }

    private static void rowMenu(Master m, int row, int itemId) {
        // Calls the popup's click listener with the item found by id instead of clicking a shown
        // menu entry.
        list(m).getChildAt(row).findViewById(R.id.imgItemMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppRobot.idle();
    }
}
