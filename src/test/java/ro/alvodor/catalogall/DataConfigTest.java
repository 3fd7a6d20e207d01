/*
 * Tests the screen that picks which property fields an item shows. Three fields are stored
 * directly: two text fields and one image field. The primary spinner then offers three entries and
 * the image spinner two. Saving with no primary field is refused with a toast. Saving a choice
 * rewrites an item stored earlier so that its primary and secondary come from its properties, and
 * the data list shows them. Reopening the screen through the Information button shows the stored
 * choice again.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.fragments.catalog.DataConfigEditFragment;

@RunWith(RobolectricTestRunner.class)
public class DataConfigTest {

    @Test
    public void primaryIsRequiredAndSaveRewritesTheItems() throws Exception {
        Master m = PropertyFieldsTest.openCatalog();
        PropertyFieldDao fields = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
        // The fields are saved straight into the open catalog; index gives their order.
        fields.save(field("title", "Title", PropertyFieldType.TEXT, 0));
        fields.save(field("author", "Author", PropertyFieldType.TEXT, 1));
        fields.save(field("cover", "Cover", PropertyFieldType.IMAGE, 2));
        Map<String, Object> values = new HashMap<>();
        values.put("title", "Dune");
        values.put("author", "Herbert");
        DataItem item = new DataItem();
        item.setProperties(values);
        DataItemDao items = (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
        // The item has a title and an author but no cover, and no primary or secondary of its own
        // yet.
        items.save(item);

        PropertyFieldsTest.configuration(m, "Data item display");
        View screen = PropertyFieldsTest.screen(m);
        Spinner primary = (Spinner) screen.findViewById(R.id.spPrimaryField);
        Spinner image = (Spinner) screen.findViewById(R.id.spImageField);
        // Position 0 of each spinner holds no field. Selection 1 of primary reads back as "Title",
        // 2 of secondary as "Author" and 1 of image as "Cover". Primary's three entries are that
        // empty one plus the two text fields. Image's two entries are that empty one plus the
        // image field.
        assertEquals(3, primary.getCount());
        assertEquals(2, image.getCount());
        AppRobot.menu(m, R.id.action_save);
        // The refused save keeps the configuration screen in place.
        assertEquals("Primary field is required", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobot.content(m) instanceof DataConfigEditFragment);

        primary.setSelection(1);
        ((Spinner) screen.findViewById(R.id.spSecondaryField)).setSelection(2);
        image.setSelection(1);
        // Spinner selection callbacks are delivered through the main looper, so the queue runs
        // before saving.
        AppRobot.idle();
        AppRobot.menu(m, R.id.action_save);
        // The item stored before the configuration now carries its title as primary and its author
        // as secondary.
        DataItem saved = (DataItem) items.findAll(Optional.absent()).get(0);
        assertEquals(Arrays.asList("Dune", "Herbert"), Arrays.asList(saved.getPrimary(), saved.getSecondary()));
        AppRobot.drawer(m, "Data");
        assertTrue(AppRobot.texts(PropertyFieldsTest.screen(m)).containsAll(Arrays.asList("Dune", "Herbert")));

        // the information screen's button shows the stored choice again
        AppRobot.drawer(m, "Information");
        AppRobot.click(PropertyFieldsTest.screen(m), "Display configuration");
        screen = PropertyFieldsTest.screen(m);
        assertEquals(Arrays.asList("Title", "Author", "Cover"), Arrays.asList(
                String.valueOf(((Spinner) screen.findViewById(R.id.spPrimaryField)).getSelectedItem()),
                String.valueOf(((Spinner) screen.findViewById(R.id.spSecondaryField)).getSelectedItem()),
                String.valueOf(((Spinner) screen.findViewById(R.id.spImageField)).getSelectedItem())));
    }

    /**
     * Builds a property field from its id, label, type and order index.
     */
    private static PropertyField field(String fieldId, String label, PropertyFieldType type, int index) {
        PropertyField field = new PropertyField();
        field.setFieldId(fieldId);
        field.setLabel(label);
        field.setType(type);
        field.setIndex(index);
        return field;
    }
}
