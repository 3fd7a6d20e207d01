/*
 * Drives the Settings and Help screens of a started app under Robolectric. The first test saves a
 * list of values twice with pictures of different content, then counts the .blob files under the
 * app's files folder before and after picking the clean-up entry in Settings. The second test
 * opens Help and calls the WebView client's hooks directly: drawable requests are served from app
 * resources, back walks the page history before leaving help, and internal links switch the
 * content fragment.
 */
package ro.alvodor.catalogall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;
import ro.alvodor.catalogall.fragments.HelpFragment;
import ro.alvodor.catalogall.fragments.ListsOfValuesFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    @Test
    public void databaseCleanupCompactsTheDatabases() throws Exception {
        Activity master = AppRobot.start().get();
        // an attachment replaced by another leaves the first one's content unused
        ListOfValuesDao store = (ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");
        ListOfValues list = new ListOfValues();
        list.setListName("Colours");
        list.setElements(Arrays.asList("red"));
        store.saveWithAttachments(list, picture(master, "first"));
        list = (ListOfValues) store.findAll(com.google.common.base.Optional.of("ro_alvodor_catalogall")).get(0);
        // The pictures hold different bytes ("first" and "second"), so two separate .blob files
        // are expected before clean-up.
        store.saveWithAttachments(list, picture(master, "second"));
        assertEquals(2, blobs(master.getFilesDir()));

        AppRobot.drawer(master, "Settings");
        AppRobot.pick((ListView) AppRobot.content(master).getView().findViewById(android.R.id.list), "Clean up databases");

        // Only the blob the saved list still refers to should survive the clean-up.
        assertEquals(1, blobs(master.getFilesDir()));
    }

    @Test
    public void helpShowsTheBundledPageFollowsInternalLinksAndServesDrawables() throws Exception {
        Activity master = AppRobot.start().get();
        AppRobot.drawer(master, "Help");
        WebView web = (WebView) master.findViewById(R.id.helpContent);
        assertEquals("file:///android_asset/html/help.html", shadowOf(web).getLastLoadedUrl());

        // The drawable:/ scheme is answered with the raw bytes of the resource of that name,
        // compared byte for byte against R.drawable.ic_action_picture.
        WebResourceResponse image = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "drawable:/ic_action_picture");
        byte[] expected = ByteStreams.toByteArray(master.getResources().openRawResource(R.drawable.ic_action_picture));
        assertTrue(Arrays.equals(expected, ByteStreams.toByteArray(image.getData())));
        WebResourceResponse missing = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "drawable:/no_such_image");
        assertTrue("a missing image falls back to ic_action_picture",
                Arrays.equals(expected, ByteStreams.toByteArray(missing.getData())));

        // a page opened from help is left with back before help itself
        shadowOf(web).pushEntryToHistory("file:///android_asset/html/help.html");
        // The history now ends on other.html, so the back press below should step to help.html
        // inside the WebView instead of leaving the Help screen.
        shadowOf(web).pushEntryToHistory("file:///android_asset/html/other.html");
        master.onBackPressed();
        // Runs posted main-looper work so the fragment and URL checks see the state after the back
        // press.
        AppRobot.idle();
        assertTrue(AppRobot.content(master) instanceof HelpFragment);
        assertEquals("file:///android_asset/html/help.html", web.getUrl());

        // True means the app handles the link itself rather than the WebView loading it; the
        // internal target lists_of_values_view opens ListsOfValuesFragment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "link:/internal/lists_of_values_view"));
        assertTrue(AppRobot.content(master) instanceof ListsOfValuesFragment);
    }

    private static ItemAttachment picture(Activity master, String content) throws Exception {
        // The content string is both the file name and the file's bytes, so each call gives a
        // distinct file with distinct content.
        File file = new File(master.getCacheDir(), content + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        ItemAttachment attachment = ItemAttachment.create(null);
        attachment.getMetadata().put("META_NAME", "picture");
        attachment.setUri(Uri.fromFile(file), "image/png");
        return attachment;
    }

    /**
     * Counts files ending in .blob at any depth below dir. For example, docs/a.json plus
     * attachments/x.blob and attachments/y.blob gives 2. dir must be a readable folder, because
     * listFiles returns null otherwise.
     */
    private static int blobs(File dir) {
        int count = 0;
        for (File file : dir.listFiles()) {
            count += file.isDirectory() ? blobs(file) : (file.getName().endsWith(".blob") ? 1 : 0);
        }
        return count;
    }
}
