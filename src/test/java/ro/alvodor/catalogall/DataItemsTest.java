/*
 * Robolectric tests of a catalog's data items. One item is filled in with a value for each
 * property type, shown in the list and in the read-only details, then edited and deleted. Other
 * tests cover pages of twenty, a case-insensitive search, warnings that link to the configuration
 * screens, and an empty multi-select. They also check a full-screen picture across a recreate and
 * thumbnails whose loads end after their rows were reused. Static helpers open a catalog directly
 * through Application.catalogDatabase, give it one property per PropertyFieldType and install a
 * camera app. Further helpers tap views as a finger does and collect views of a type under a root.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.*;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.*;
import ro.alvodor.catalogall.fragments.catalog.*;

@RunWith(RobolectricTestRunner.class)
public class DataItemsTest {

    @Test
    public void addViewEditAndDeleteAnItemThroughTheApp() throws Exception {
        Master master = openCatalog();
        View form = addForm(master);
        // EditTexts follow the field order, so 0, 1 and 2 are the text, multiline text and number
        // fields, as the saved map at the end confirms.
        List<EditText> edits = views(form, EditText.class);
        edits.get(0).setText("Dune");
        edits.get(1).setText("a\nb");
        edits.get(2).setText("412");
        views(form, RatingBar.class).get(0).setRating(4);
        // Position 3 is saved as "Science", the third list element, so position 0 of this spinner
        // is not a list element.
        views(form, Spinner.class).get(0).setSelection(3);
        List<ImageButton> buttons = views(form, ImageButton.class);
        // The first ImageButton opens the multi-select dialog, and rows 0 and 2 pick Fantasy and
        // Science.
        tap(buttons.get(0));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        choice.getListView().performItemClick(null, 2, 2);
        tap(choice.getButton(AlertDialog.BUTTON_POSITIVE));
        // ImageButtons 1 and 3 open the time and date pickers. The time becomes "09:05". The date
        // month argument is zero-based, so 2 is stored as 03 in day-month-year text.
        tap(buttons.get(1));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        tap(buttons.get(3));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        takePicture(master, form, 40, 30);
        AppRobot.menu(master, R.id.action_save);

        View list = AppRobot.content(master).getView();
        // The row shows the primary, text "Dune", and the secondary, one_select "Science",
        // followed by the pagination text.
        assertEquals(Arrays.asList("Dune", "Science", "Items 1 to 1"), AppRobot.texts(list));
        ListView rows = (ListView) list.findViewById(R.id.lvItems);
        // The thumbnail keeps the picture's 40 pixel width.
        assertEquals(40, ((ImageView) rows.getChildAt(0).findViewById(R.id.imgItemImage)).getDrawable().getIntrinsicWidth());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppRobot.idle();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each multi-select field is shown as its label, here the type name, followed by its
        // values joined with commas.
        assertTrue(AppRobot.texts(details).containsAll(Arrays.asList("Dune", "a\nb", "412", "MULTI_SELECT Fantasy, Science")));
        assertTrue("the details are read-only", views(details, EditText.class).isEmpty());
        // The first image view of the details shows the picture full screen at its 30 pixel
        // height.
        tap(imageField(details).get(0));
        assertEquals(30, ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img)).getDrawable().getIntrinsicHeight());
        AppRobot.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        AppRobot.click(details, "Edit");
        form = AppRobot.content(master).getView();
        views(form, EditText.class).get(0).setText("Dune Messiah");
        tap(imageField(form).get(2)); // removes the picture, then another one is taken
        File photo = takePicture(master, form, 50, 20);
        AppRobot.menu(master, R.id.action_save);
        // every value went through the form twice: typed or picked, then loaded and saved again
        String id = ((DataItem) rows.getAdapter().getItem(0)).getId();
        Map saved = new TreeMap(((DataItem) dao().findById(id)).getProperties());
        // The image property holds only the attachment's name, width and height, sorted by TreeMap
        // for a stable text; the bytes are compared with the file the camera wrote.
        assertEquals("{META_HEIGHT=20, META_NAME=image, META_WIDTH=50}", new TreeMap((Map) saved.remove("image")).toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), dao().findAttachment(id, "image").getContent().readAllBytes());
        assertEquals("{date_picker=05-03-2024, multi_select=[Fantasy, Science], multiline_text=a\nb, number=412, "
                + "one_select=Science, rating=4.0, text=Dune Messiah, time_picker=09:05}", saved.toString());
        list = AppRobot.content(master).getView();
        assertEquals("Dune Messiah", AppRobot.texts(list).get(0));

        // The row menu's delete is confirmed with OK, after which the list shows its empty hint.
        tap(((ListView) list.findViewById(R.id.lvItems)).getChildAt(0).findViewById(R.id.imgItemMenu));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete_dataItem, 0);
        AppRobot.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(AppRobot.texts(master.getWindow().getDecorView()).containsAll(Arrays.asList(
                "There are no items yet. Add your first item from the action bar.", "No items")));
    }

    @Test
    public void pagesOfTwentyAndSearchOnPrimaryOrSecondaryIgnoringCase() throws Exception {
        Master master = openCatalog();
        for (int i = 0; i < 40; i++) {
            // Forty items, "Item 00" to "Item 39", are stored, with item 30 alone having "Dune
            // sequel" as secondary; "DUNE", with no secondary, makes 41.
            store(String.format("Item %02d", i), i == 30 ? "Dune sequel" : "x");
        }
        store("DUNE", null);
        AppRobot.drawer(master, "Data");
        View list = AppRobot.content(master).getView();
        // Page 1 shows items 1 to 20 with no previous button; the 41st item is alone on page 3,
        // which has no next button.
        assertPage(list, "Items 1 to 20", View.INVISIBLE, View.VISIBLE);
        tap(list.findViewById(R.id.btnNextPage));
        assertPage(list, "Items 21 to 40", View.VISIBLE, View.VISIBLE);
        tap(list.findViewById(R.id.btnNextPage));
        assertPage(list, "Items 41 to 41", View.VISIBLE, View.INVISIBLE);
        tap(list.findViewById(R.id.btnPrevPage));
        assertPage(list, "Items 21 to 40", View.VISIBLE, View.VISIBLE);

        SearchView search = (SearchView) shadowOf(master).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // "dUnE" matches "DUNE" by primary and Item 30 by its secondary, regardless of letter
        // case.
        search.setQuery("dUnE", true);
        AppRobot.idle();
        assertEquals(Arrays.asList("DUNE", "Item 30", "Dune sequel"), AppRobot.texts(list.findViewById(R.id.lvItems)));
        // the results are counted from 1, though the search started on page 2
        assertPage(list, "Items 1 to 2", View.INVISIBLE, View.INVISIBLE);
        // The close button is found through its framework id name, looked up at run time.
        View close = search.findViewById(search.getResources().getIdentifier("search_close_btn", "id", "android"));
        tap(close); // clears the query
        tap(close); // closes the search
        // Clearing and closing the search returns to page 1 of all items, not to page 2 shown
        // before it.
        assertPage(list, "Items 1 to 20", View.INVISIBLE, View.VISIBLE);
    }

    @Test
    public void warningsLinkToTheConfigurationScreens() throws Exception {
        // The "empty" catalog has no fields and no display configuration; one item is stored
        // directly.
        Master master = open("empty");
        store("A", null);
        AppRobot.drawer(master, "Data");
        // tap climbs from the warning text to the view that listens to clicks.
        tap(AppRobot.find(master.getWindow().getDecorView(), "The item display is not configured. Touch here to choose the primary field."));
        assertTrue(AppRobot.content(master) instanceof DataConfigEditFragment);
        AppRobot.drawer(master, "Data");
        AppRobot.menu(master, R.id.action_add_dataItem);
        tap(AppRobot.find(master.getWindow().getDecorView(), "This catalog has no data properties. Touch here to define them."));
        assertTrue(AppRobot.content(master) instanceof PropertyFieldsFragment);
    }

    @Test
    public void aMultiSelectWithoutAListOffersNoChoices() throws Exception {
        // The multi-select field gets no list of values, so its choice dialog has no rows.
        Master master = open("plain");
        PropertyField field = new PropertyField();
        field.setFieldId("tags");
        field.setLabel("Tags");
        field.setType(PropertyFieldType.MULTI_SELECT);
        ((PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE")).save(field);
        AppRobot.drawer(master, "Data");
        AppRobot.menu(master, R.id.action_add_dataItem);
        tap(views(AppRobot.content(master).getView(), ImageButton.class).get(0));
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void rotatingWhileANewPictureIsShownFullScreenClosesIt() throws Exception {
        Master master = openCatalog();
        View form = addForm(master);
        takePicture(master, form, 40, 30);
        // imageField's fourth view is the picture; tapping it shows the "imageDisplayDialog"
        // fragment.
        tap(imageField(form).get(3));
        assertTrue(master.getFragmentManager().findFragmentByTag("imageDisplayDialog") != null);
        // recreate replaces the activity, so the fragment is then looked up through
        // Application.currentActivity instead of the old master.
        master.recreate();
        AppRobot.idle();
        // the picture is not kept by the recreated dialog, which closes
        assertEquals(null, Application.currentActivity.getFragmentManager().findFragmentByTag("imageDisplayDialog"));
    }

    @Test
    public void scrolledRowsShowTheirOwnThumbnailWhenLoadsEndLate() throws Exception {
        Master master = openCatalog();
        File png = new File(master.getCacheDir(), "picture.png");
        // One 40 by 30 PNG in the cache folder backs the attachments of all twenty items.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        for (int i = 0; i < 20; i++) {
            // The item's "image" property is the attachment's own metadata map with its name,
            // width and height.
            ItemAttachment picture = ItemAttachment.create(null);
            picture.getMetadata().put("META_NAME", "image");
            picture.getMetadata().put("META_WIDTH", 40);
            picture.getMetadata().put("META_HEIGHT", 30);
            picture.setUri(Uri.fromFile(png), "image/png");
            DataItem item = new DataItem();
            item.setPrimary(String.format("Item %02d", i));
            item.setProperties(new HashMap(Collections.singletonMap("image", picture.getMetadata())));
            dao().saveWithAttachments(item, picture);
        }
        AppRobot.drawer(master, "Data");
        ListView rows = (ListView) master.findViewById(R.id.lvItems);
        // the thumbnails of the rows scrolled past load in the background and end after the list
        // is back at the top
        List<Runnable> loads = new ArrayList<>();
        // From here, background loads are queued in loads instead of running at once, so every
        // thumbnail stays pending while the list moves.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The list jumps to positions 7, 13 and back to 0, and each time the visible rows may show
        // no thumbnail but never another item's.
        for (int first : new int[] {7, 13, 0}) {
            rows.setSelection(first);
            AppRobot.idle();
            assertThumbnails(rows, true);
        }
        // All queued loads end only once the list is back at the top, so loads for rows reused
        // since must not put their picture on the wrong item.
        loads.forEach(Runnable::run);
        AppRobot.idle();
        assertEquals(0, rows.getFirstVisiblePosition());
        assertThumbnails(rows, false);
    }

    /** Each row shows its own item's cached thumbnail or, while it loads, none. */
    static void assertThumbnails(ListView rows, boolean loading) {
        // While loading, a row without a picture passes. Otherwise a row must show the very bitmap
        // cached under its own item id, compared by reference.
        for (int i = 0; i < rows.getChildCount(); i++) {
            DataItem item = (DataItem) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) rows.getChildAt(i).findViewById(R.id.imgItemImage)).getDrawable();
            if (shown != null || !loading) {
                assertTrue(item.getPrimary(), shown != null && shown.getBitmap() == Application.cache.getCache().get(item.getId()));
            }
        }
    }

    /**
     * Starts the app, then opens the named catalog under that name as both database and display
     * name, and records it in the preferences.
     */
    static Master open(String catalog) throws Exception {
        Master master = AppRobot.start().get();
        Application.catalogDatabase.openCatalog(catalog, catalog);
        Application.preferences.setLastDatabase(catalog);
        Application.preferences.setLastDatabaseName(catalog);
        return master;
    }

    /** An open catalog with a property of each type; "text" is primary, "one_select" secondary. */
    static Master openCatalog() throws Exception {
        // Every field gets the Genres list id, whatever its type.
        Master master = open("books");
        ListOfValues genres = new ListOfValues();
        genres.setListName("Genres");
        genres.setElements(Arrays.asList("Fantasy", "History", "Science"));
        String genresId = ((ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE"))
                .save(genres, true).get().getId();
        for (PropertyFieldType type : PropertyFieldType.values()) {
            PropertyField field = new PropertyField();
            // The id is the lowercased type name, for example "multi_select", and the label is the
            // type name itself.
            field.setFieldId(type.name().toLowerCase());
            field.setLabel(type.name());
            field.setType(type);
            // The ordinal as index makes the form follow the order of PropertyFieldType.
            field.setIndex(type.ordinal());
            field.setListOfValues(genresId);
            ((PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE")).save(field);
        }
        DataConfig config = new DataConfig();
        config.setPrimaryField("text");
        config.setSecondaryField("one_select");
        config.setImageField("image");
        ((DataConfigStore) Application.catalogDatabase.getReference("DATACONFIG_REFERENCE")).save(config);
        return master;
    }

    /** Opens the add form of the data items, with a camera app installed. */
    static View addForm(Master master) {
        // A camera activity is registered so the image capture intent resolves.
        answer(master, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // MediaScanner, registered under MediaStore.AUTHORITY, answers the scan call made for the
        // camera output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AppRobot.drawer(master, "Data");
        AppRobot.menu(master, R.id.action_add_dataItem);
        return AppRobot.content(master).getView();
    }

        /**
         * The DAO of the open catalog's data items.
         */
        static DataItemDao dao() {
        return (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
    }

    static void store(String primary, String secondary) throws Exception {
        DataItem item = new DataItem();
        item.setPrimary(primary);
        item.setSecondary(secondary);
        // The property map is empty; only primary and secondary are set.
        item.setProperties(new HashMap());
        dao().save(item);
    }

    static void assertPage(View list, String text, int previous, int next) {
        assertEquals(text, ((TextView) list.findViewById(R.id.tvPaginationInfo)).getText().toString());
        assertEquals(previous, list.findViewById(R.id.btnPrevPage).getVisibility());
        assertEquals(next, list.findViewById(R.id.btnNextPage).getVisibility());
    }

    /** Taps as a finger does: the nearest view listening to clicks gets it. */
    static void tap(View view) {
        // The view must have itself or an ancestor with a click listener, since the loop climbs
        // parents until it finds one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRobot.idle();
    }

    /** The image field's camera, gallery, delete and picture views (the other fields use ImageButtons). */
    static List<ImageView> imageField(View root) {
        // ImageButton extends ImageView, so removing the ImageButtons leaves only the plain
        // ImageViews.
        List<ImageView> result = views(root, ImageView.class);
        result.removeAll(views(root, ImageButton.class));
        return result;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> result = new ArrayList<>();
        // The root is added before its children, so results follow layout order.
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            result.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return result;
    }

    /** Taps the image field's camera; the camera app writes a picture of the given size. */
    static File takePicture(Activity master, View form, int width, int height) throws Exception {
        // The first view of the image field is the camera, and tapping it starts the capture for a
        // result.
        tap(imageField(form).get(0));
        Intent camera = shadowOf(master).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT holds a file URI, and its path is where the picture is written.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The result reports RESULT_OK with no data intent, so the picture is read from the output
        // path.
        shadowOf(master).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** Installs an app that answers the intent. */
    static void answer(Activity activity, Intent intent) {
        // The package manager needs only a ResolveInfo with an activity to resolve the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pictures";
        info.activityInfo.name = "Pictures";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The device's media provider, asked by the framework to scan a camera output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers any call with the file URI of the given path under EXTRA_STREAM.
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return result;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
