/*
 * Normalizes a JSON field that may hold either one value or an array into a Java List, so callers
 * handle both shapes alike.
 */
package ro.alvodor.catalogall.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListHelper {
    public static List getJsonObjects(JSONObject json, String name) throws JSONException {
        List objects;

        // Null, empty or missing input returns an immutable empty list.
        if (json == null || json.length() == 0 || ! json.has(name)) {
            objects = Collections.emptyList();
        } else {
            objects = new ArrayList();

            Object value = json.get(name);
            // A single object becomes a one-element list; array elements are cast to JSONObject,
            // so a non-object element throws ClassCastException; any other value type gives an
            // empty list.
            if (value instanceof JSONObject) {
                objects.add((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;

                for (int i = 0, length = array.length(); i < length; i++) {
                    objects.add((JSONObject) array.get(i));
                }
            }
        }

        return objects;
    }

    public static List getJsonValues(JSONObject json, String name, Class clazz) throws JSONException {
        List values;

        if (json == null || json.length() == 0 || name == null || ! json.has(name)
                || clazz == null) {
            values = Collections.emptyList();
        } else {
            values = new ArrayList();

            Object value = json.get(name);

            if (value == null) {
                values = Collections.emptyList();
            } else if (clazz.isInstance(value)) {
                values.add(value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;

                for (int i = 0, length = array.length(); i < length; i++) {
                    values.add(array.get(i));
                }
            }
        }

        return values;
    }
}
