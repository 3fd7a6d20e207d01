/*
 * Robolectric tests that drive the debug "Export catalog" screen through the UI and check the JSON
 * it writes into the export text box. openBooks creates a catalog named Books from a template and
 * turns on its database switch. export then opens the debug screen and returns the exported text.
 * The round-trip test parses that text back into a CatalogDocument and compares it with the first
 * template of the index. The lists, fields and items helpers flatten each part into strings so
 * that assertEquals compares whole lists.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.catalog.CatalogDocument;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.fragments.debug.CatalogExportFragment;
import ro.alvodor.catalogall.support.CatalogIndexLoader;

@RunWith(RobolectricTestRunner.class)
public class DebugExportTest {

    @Test
    public void exportOfATemplateCatalogReadsBackAsTheTemplate() throws Exception {
        Master master = openBooks();
        // The exported document carries a "template" object whose name is the catalog name typed
        // in openBooks.
        JSONObject exported = new JSONObject(export(master));
        assertEquals("Books", exported.getJSONObject("template").getString("name"));
        CatalogDocument back = new CatalogDocument(exported);
        // The reference is the first entry of the template index, which the test expects to match
        // spinner position 1 chosen in openBooks.
        CatalogDocument template = new CatalogDocument(
                CatalogIndexLoader.loadTemplate(CatalogIndexLoader.loadIndex().get(0)));
        assertEquals(lists(template), lists(back));
        assertEquals(fields(template), fields(back));
        assertEquals(template.getConfiguration().getPrimaryField(), back.getConfiguration().getPrimaryField());
        assertEquals(template.getConfiguration().getSecondaryField(), back.getConfiguration().getSecondaryField());
        // Items are compared after sorting (see items), so their stored order does not matter,
        // unlike lists and fields.
        assertEquals(items(template), items(back));
    }

    @Test
    public void exportWithNoCatalogListedWritesNothing() {
        // With no catalog switched on, the export box stays empty, so export returns "" and not a
        // JSON object.
        assertEquals("", export(AppRobot.start().get()));
    }

    @Test
    public void aFieldWhoseListWasDeletedIsStillExported() throws Exception {
        Master master = openBooks();
        // Deletes the first list of values through its row popup menu and then confirms the
        // dialog.
        AppRobot.drawer(master, "Lists of values");
        ((ListView) AppRobot.content(master).getView()).getChildAt(0).findViewById(R.id.imgItemMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_listOfValues));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JSONObject exported = new JSONObject(export(master));
        // All four property fields are still exported after the deletion, while the
        // "listsOfValues" key is left out entirely rather than written as an empty array.
        assertEquals(4, exported.getJSONArray("propertyFields").length());
        assertFalse(exported.has("listsOfValues"));
    }

    /** Adds the catalog "Books" from its template and opens it. */
    private static Master openBooks() {
        Master master = AppRobot.start().get();
        AppRobot.menu(master, R.id.action_add_catalog);
        ((EditText) master.findViewById(R.id.txtName)).setText("Books");
        ((EditText) master.findViewById(R.id.txtItemName)).setText("Book");
        ((Spinner) master.findViewById(R.id.spCatalogTemplates)).setSelection(1);
        AppRobot.menu(master, R.id.action_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView catalogs = (ListView) AppRobot.content(master).getView();
        ((Switch) catalogs.getChildAt(0).findViewById(R.id.swtDatabase)).setChecked(true);
        return master;
    }

    /** Exports the open catalog from the debug screen and returns the JSON shown. */
    private static String export(Master master) {
        AppRobot.drawer(master, "Debug");
        // The debug screen lists its tools in android.R.id.list, and the "Export catalog" entry is
        // picked by its text.
        AppRobot.pick((ListView) AppRobot.content(master).getView().findViewById(android.R.id.list), "Export catalog");
        assertTrue(AppRobot.content(master) instanceof CatalogExportFragment);
        AppRobot.click(AppRobot.content(master).getView(), "Export to JSON");
        // The result is read from the tbJsonExport text box, so it is exactly what the screen
        // shows.
        return ((EditText) master.findViewById(R.id.tbJsonExport)).getText().toString();
    }

    private static List<String> lists(CatalogDocument document) {
        List<String> result = new ArrayList<>();
        for (ListOfValues list : document.getListsOfValues()) {
            // Joins the name, the elements list's toString and the sort direction into one string,
            // so equal strings mean all three match, in document order.
            result.add(list.getListName() + list.getElements() + list.getSortDirection());
        }
        return result;
    }

    private static List<String> fields(CatalogDocument document) {
        List<String> result = new ArrayList<>();
        for (Object item : document.getPropertyFields()) {
            PropertyField field = (PropertyField) item;
            // Includes the index, so two documents with the same fields in a different order still
            // compare unequal.
            result.add(field.getFieldId() + "/" + field.getLabel() + "/" + field.getType().name() + "/"
                    + field.getIndex() + "/" + field.getListOfValues());
        }
        return result;
    }

    private static List<String> items(CatalogDocument document) {
        List<String> result = new ArrayList<>();
        for (Object item : document.getData()) {
            DataItem dataItem = (DataItem) item;
            result.add(dataItem.getPrimary() + "/" + dataItem.getSecondary() + "/" + dataItem.getProperties());
        }
        // Natural string order makes the comparison independent of the order in which each
        // document yields its data items.
        result.sort(null);
        return result;
    }
}
