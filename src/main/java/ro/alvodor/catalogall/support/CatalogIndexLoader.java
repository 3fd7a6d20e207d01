/*
 * Reads catalog template definitions from the app's assets. loadIndex parses
 * catalog_templates/index.json into ModuleDescriptors, skipping debug-only ones unless the
 * debugCatalogTemplates setting is on. loadTemplate reads the JSON file that a descriptor names
 * from the same folder and hands its text to parseTemplate. Both rely on Application.appContext
 * being set.
 */
package ro.alvodor.catalogall.support;

import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.LookupException;
import ro.alvodor.catalogall.business.catalog.ModuleDescriptor;

public class CatalogIndexLoader {

    private static final String TAG = CatalogIndexLoader.class.getName();

    public static List<ModuleDescriptor> loadIndex() {
        List<ModuleDescriptor> modules = new ArrayList<ModuleDescriptor>();

        BufferedReader reader = null;
        try {
            reader =
                    new BufferedReader(new InputStreamReader(Application.appContext.getAssets().open(
                            "catalog_templates/index.json")));

            StringBuilder content = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }

            JSONObject index = new JSONObject(content.toString());
            JSONArray rawList = index.getJSONArray("templates");

            // A non-object entry makes getJSONObject throw JSONException, which discards the whole
            // index, not just that entry.
            for (int i = 0, length = rawList.length(); i < length; i++) {
                ModuleDescriptor module = ModuleDescriptor.fromJson(rawList.getJSONObject(i));
                // debug-only templates are listed only when debug mode is on
                if (! module.getDebug() || Application.settings.debugCatalogTemplates) {
                    modules.add(module);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot process catalogs index file: " + e.getLocalizedMessage(), e);
            // Errors are logged and yield an immutable empty list, dropping any modules already
            // collected; callers cannot add to it.
            modules = Collections.emptyList();
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process catalogs index file: " + e.getLocalizedMessage(), e);
            modules = Collections.emptyList();
        } finally {
            Closeables.closeQuietly(reader);
        }

        return modules;
    }

    public static JSONObject loadTemplate(ModuleDescriptor module) throws IOException, JSONException,
            LookupException {
        // A null descriptor or a missing file name is reported as LookupException before any asset
        // is opened.
        if (module == null || module.getFile() == null || module.getFile().isEmpty()) {
            throw new LookupException();
        }

        InputStreamReader reader = new InputStreamReader(
                Application.appContext.getAssets().open("catalog_templates/" + module.getFile()));
        try {
            // Reads the whole asset as one string; a missing asset surfaces as IOException from
            // open().
            return parseTemplate(CharStreams.toString(reader));
        } finally {
            Closeables.closeQuietly(reader);
        }
    }

    public static JSONObject parseTemplate(String content) throws JSONException, LookupException {
        // Null or empty text is a LookupException; non-empty invalid JSON throws JSONException
        // from the constructor.
        if (Strings.isNullOrEmpty(content)) {
            throw new LookupException();
        }

        return new JSONObject(content);
    }
}
