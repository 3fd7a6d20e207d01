/*
 * Carries one catalog item: a primary and a secondary value plus a map of named properties, each
 * either a single string or a list of strings. fromJson rebuilds that map from the JSON
 * "properties" object and toJson writes it back. propertyCache is a separate map, created empty at
 * construction and exposed only through its getter; neither JSON method reads or writes it.
 */
package ro.alvodor.catalogall.business.entities;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.support.JsonListHelper;

public class DataItem extends DescribedEntity {

    private String primary;
    private String secondary;
    private Map properties;
    private Map propertyCache;

    public DataItem() {
        super();
        setDocumentType("DATA-ITEM");
        propertyCache = new HashMap();
    }

    public DataItem(JSONObject json) throws JSONException {
        this();
        fromJson(json);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jObject = new JSONObject()
                .put("primary", getPrimary())
                .put("secondary", getSecondary());
        // new JSONObject(Map) wraps each map value, so stored lists come out as JSON arrays,
        // matching the two value kinds fromJson accepts.
        jObject.put("properties", new JSONObject(getProperties()));
        return jObject;
    }

    public void fromJson(JSONObject json) throws JSONException {
        Preconditions.checkArgument(json != null, "The json cannot be null");
        // Unlike DataConfig, these keys are required: getString and getJSONObject throw
        // JSONException when "primary", "secondary" or "properties" is missing.
        setPrimary(json.getString("primary"));
        setSecondary(json.getString("secondary"));
        // A fresh map replaces any earlier properties, so entries from a previous read never carry
        // over into this one.
        setProperties(new HashMap());
        final JSONObject properties = json.getJSONObject("properties");
        final Iterator<String> iterator = properties.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = properties.get(key);
            // Only strings and arrays are kept, and any other value is skipped silently. Example:
            // {"a":"x","b":["y","z"],"c":5} yields a→"x" and b→[y, z], with no entry for c.
            if (value instanceof String) {
                getProperties().put(key, properties.get(key));
            } else if (value instanceof JSONArray) {
                final List<String> values = JsonListHelper.getJsonValues(properties, key, String.class);
                getProperties().put(key, values);
            }
        }
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public Map getPropertyCache() {
        return propertyCache;
    }

    @Override
    public String toString() {
        return "DataItem{" +
                "primary='" + primary + '\'' +
                ", secondary='" + secondary + '\'' +
                ", properties=" + properties +
                '}';
    }

}
