/*
 * Robolectric tests that drive the lists-of-values screens with clicks, menus and dialogs, then
 * check both the rows shown and what ListOfValuesDao has stored. Each test works on the activity
 * held in master. openAddForm starts the app and opens the lists screen only while master is still
 * null, so later calls in the same test reuse that screen. Most helpers end with AppRobot.idle so
 * posted UI work has run before the next assertion. rows reads only the rows the ListView has laid
 * out, and rowMenu reaches an action by calling the row popup's listener directly.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.google.common.base.Optional;

import java.util.ArrayList;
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
import ro.alvodor.catalogall.business.entities.extra.ListSortDirection;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.fragments.ListOfValuesEditFragment;
import ro.alvodor.catalogall.fragments.ListsOfValuesFragment;

@RunWith(RobolectricTestRunner.class)
public class ListsOfValuesTest {

    /** The lists screen, whose root is the list. */
    private static final int LISTS = View.NO_ID;

    /**
     * JUnit 4 builds a new test instance for each test method, so this is null at the start of
     * every test.
     */
    private Master master;

    /** Crouton's queue is a singleton: a hint left showing by an earlier test would hold back ours. */
    @Test
    public void addSortEditAndDeleteAList() throws Exception {
        master = AppRobot.start().get();
        AppRobot.drawer(master, "Lists of values");
        assertTrue(AppRobot.content(master) instanceof ListsOfValuesFragment);
        // Before any list exists, the notification area shows the hint to add the first list of
        // values.
        assertTrue(AppRobot.texts(master.findViewById(R.id.frag_notification)).contains(
                master.getString(R.string.app_notification_add_first_list_of_values)));

        openAddForm();
        name("Colors");
        addElement("red");
        addElement("blue");
        addElement("green");
        // Choosing descending in the preferences dialog re-sorts the rows already entered: red,
        // blue, green becomes red, green, blue.
        AppRobot.menu(master, R.id.action_preferences);
        ((RadioButton) dialog().findViewById(R.id.cbSortDescending)).setChecked(true);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("red", "green", "blue"), rows(R.id.lvElements));

        // In that descending order, row 1 is "green". Renaming it to "grey" and deleting row 0
        // ("red") leaves grey, blue, which is still descending.
        rowMenu(R.id.lvElements, 1, R.id.action_edit_item);
        assertEquals("green", ((EditText) dialog().findViewById(R.id.txtElement)).getText().toString());
        type(R.id.txtElement, "grey");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        rowMenu(R.id.lvElements, 0, R.id.action_delete_item);
        assertEquals(Arrays.asList("grey", "blue"), rows(R.id.lvElements));

        // Saving returns to the lists screen and stores the name, the elements in their shown
        // order, and the sort direction.
        AppRobot.menu(master, R.id.action_save);
        assertTrue(AppRobot.content(master) instanceof ListsOfValuesFragment);
        assertEquals(Arrays.asList("Colors"), rows(LISTS));
        ListOfValues stored = (ListOfValues) dao().findAll(Optional.absent()).get(0);
        assertEquals("Colors", stored.getListName());
        assertEquals(Arrays.asList("grey", "blue"), stored.getElements());
        assertEquals(ListSortDirection.DESCENDING, stored.getSortDirection());

        // Reopening the stored list must restore its name, its elements and the descending choice
        // in the preferences dialog.
        rowMenu(LISTS, 0, R.id.action_edit_listOfValues);
        assertEquals("Colors", ((EditText) master.findViewById(R.id.txtName)).getText().toString());
        assertEquals(Arrays.asList("grey", "blue"), rows(R.id.lvElements));
        AppRobot.menu(master, R.id.action_preferences);
        assertTrue(((RadioButton) dialog().findViewById(R.id.cbSortDescending)).isChecked());
        // Cancelling the dialog and pressing back leave the list unchanged; idle lets the
        // back-stack change finish before rows(LISTS) reads the screen.
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        master.onBackPressed();
        AppRobot.idle();

        // Deleting asks for confirmation, and the list disappears from both the screen and the DAO
        // only after the positive button.
        rowMenu(LISTS, 0, R.id.action_delete_listOfValues);
        assertTrue(dialog().isShowing());
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), rows(LISTS));
        assertTrue(dao().findAll(Optional.absent()).isEmpty());
    }

    @Test
    public void emptyAndDuplicateElementsAreRefusedAndRowMenusFollowScrolledRows() {
        openAddForm();
        // An element of only spaces is refused with a toast, and the add dialog stays open, so it
        // must be cancelled before more elements are added.
        addElement("  ");
        assertEquals(master.getString(R.string.listOfValues_element_required), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Adds the twenty elements e10 to e29; re-adding e10 afterwards must be refused as a
        // duplicate, again leaving its dialog open.
        for (int i = 10; i < 30; i++) {
            addElement("e" + i);
        }
        addElement("e10");
        assertEquals(master.getString(R.string.listOfValues_duplicate_element), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);

        ListView list = list(R.id.lvElements);
        // Scrolls 30 times by 20 pixels, idling each time so the list lays out its rows again
        // before the next step.
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(20);
            AppRobot.idle();
        }
        // After scrolling, the last laid-out child need not be the element at that index, so the
        // edit dialog must show the text of the row actually on screen.
        int last = list.getChildCount() - 1;
        String shown = rows(R.id.lvElements).get(last);
        rowMenu(R.id.lvElements, last, R.id.action_edit_item);
        assertEquals(shown, ((EditText) dialog().findViewById(R.id.txtElement)).getText().toString());
    }

    @Test
    public void nameAndElementsAreRequiredAndNamesUniqueIgnoringCase() throws Exception {
        openAddForm();
        // Saving an empty form marks txtName with the empty-value error, toasts that the element
        // list is empty, and keeps the edit form open.
        AppRobot.menu(master, R.id.action_save);
        assertEquals(master.getString(R.string.ro_alvodor_validation_empty),
                String.valueOf(((EditText) master.findViewById(R.id.txtName)).getError()));
        assertEquals(master.getString(R.string.ro_alvodor_validation_empty_list), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobot.content(master) instanceof ListOfValuesEditFragment);

        // A Colors list is stored directly through the DAO so that the form has an existing name
        // to clash with.
        ListOfValues colors = new ListOfValues();
        colors.setListName("Colors");
        colors.setElements(new ArrayList<>(Arrays.asList("red")));
        dao().save(colors);
        // The test expects " colors ", which differs only by spaces and case, to be refused with a
        // toast and leave the DAO with one list.
        name(" colors ");
        addElement("blue");
        AppRobot.menu(master, R.id.action_save);
        assertEquals(master.getString(R.string.listOfValues_duplicate_name), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao().findAll(Optional.absent()).size());

        // the list being edited does not count as a duplicate of itself
        master.onBackPressed();
        // Clicking row 0 opens the stored Colors list itself; renaming it to "COLORS" must save
        // and return to the lists screen.
        list(LISTS).performItemClick(null, 0, 0);
        AppRobot.idle();
        name("COLORS");
        AppRobot.menu(master, R.id.action_save);
        assertTrue(AppRobot.content(master) instanceof ListsOfValuesFragment);
        assertEquals(Arrays.asList("COLORS"), rows(LISTS));
    }

    @Test
    public void sortOrderSortsTheElementsAndIsStored() throws Exception {
        openAddForm();
        name("Sizes");
        addElement("M");
        addElement("XL");
        addElement("L");
        AppRobot.menu(master, R.id.action_preferences);
        ((RadioButton) dialog().findViewById(R.id.cbSortAscending)).setChecked(true);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("L", "M", "XL"), rows(R.id.lvElements));
        addElement("S");
        assertEquals(Arrays.asList("L", "M", "S", "XL"), rows(R.id.lvElements));
        AppRobot.menu(master, R.id.action_save);

        ListOfValues stored = (ListOfValues) dao().findAll(Optional.absent()).get(0);
        assertEquals(ListSortDirection.ASCENDING, stored.getSortDirection());
        assertEquals(Arrays.asList("L", "M", "S", "XL"), stored.getElements());
    }

    @Test
    public void aListReadWithItsSortOrderFieldHasTheStoredOrder() throws Exception {
        openAddForm();
        name("Sizes");
        addElement("M");
        AppRobot.menu(master, R.id.action_preferences);
        ((RadioButton) dialog().findViewById(R.id.cbSortDescending)).setChecked(true);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        AppRobot.menu(master, R.id.action_save);

        // Reads the lists with only the "optSortOrder" field requested; the sort direction must
        // still come back as DESCENDING.
        ListOfValues light = (ListOfValues) dao().findAllWithFields(Optional.absent(), "optSortOrder").get(0);
        assertEquals(ListSortDirection.DESCENDING, light.getSortDirection());
    }

    private ListOfValuesDao dao() {
        // The DAO is looked up in Application.catalogDatabase, the same storage the screens read
        // and write.
        return (ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");
    }

    private void openAddForm() {
        // Tests that set master themselves skip this branch, so the lists screen must already be
        // showing for them.
        if (master == null) {
            master = AppRobot.start().get();
            AppRobot.drawer(master, "Lists of values");
        }
        // Adding from the action bar must switch the content to the edit fragment.
        AppRobot.menu(master, R.id.action_add_listOfValues);
        assertTrue(AppRobot.content(master) instanceof ListOfValuesEditFragment);
    }

    private void name(String name) {
        ((EditText) master.findViewById(R.id.txtName)).setText(name);
    }

    /**
     * The add image opens a dialog; idle makes sure it exists before dialog() fetches it, and the
     * positive button submits the text.
     */
    private void addElement(String element) {
        master.findViewById(R.id.imgElementAdd).performClick();
        AppRobot.idle();
        type(R.id.txtElement, element);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Looks the id up inside the latest dialog, not on the screen.
     */
    private void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private static AlertDialog dialog() {
        // This is whichever AlertDialog was shown last, so callers must have just opened the one
        // they mean.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dialog's handlers and any re-sorting finish before the
        // caller asserts.
        AppRobot.idle();
    }

    private ListView list(int id) {
        // Idles first so the content fragment is the current one; LISTS, which equals View.NO_ID,
        // selects the fragment's root view itself, and any other id is looked up under it.
        AppRobot.idle();
        View view = AppRobot.content(master).getView();
        return (ListView) (id == LISTS ? view : view.findViewById(id));
    }

    /**
     * Only children that are laid out are read, so rows scrolled out of view are missing. Every
     * text found in a row is appended.
     */
    private List<String> rows(int id) {
        ListView list = list(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(AppRobot.texts(list.getChildAt(i)));
        }
        return texts;
    }

    private void rowMenu(int listId, int row, int itemId) {
        list(listId).getChildAt(row).findViewById(R.id.imgItemMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener with the item found by id instead of clicking a shown
        // menu entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppRobot.idle();
    }
}
