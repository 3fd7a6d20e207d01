/*
 * Holds a catalog together with its lists of values, property fields, data configuration and data
 * items, and converts the set to and from one JSON object. populate reads the keys listsOfValues,
 * propertyFields, configuration and data. toJson writes those same keys plus a template object
 * built from the Catalog. toJson needs the Catalog given to the first constructor, and populate,
 * which the JSON constructor calls, never sets it. On export, field references are rewritten from
 * list ids to list names, and only lists that some field uses are written.
 */
package ro.alvodor.catalogall.business.catalog;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.support.JsonListHelper;

public class CatalogDocument {

    /**
     * Source of the template name, item name and description in toJson. It is set only by the
     * Catalog constructor, and toJson rejects a null value.
     */
    private Catalog catalog;

    /**
     * Every list loaded or set, including lists no field refers to; toJson exports only the
     * referenced ones.
     */
    private List listsOfValues;

    private List propertyFields;

    private DataConfig configuration;

    private List data;

    public CatalogDocument(Catalog catalog) {

        this.catalog = catalog;
    }

    public CatalogDocument(JSONObject json) throws JSONException {

        populate(json);
    }

    public JSONObject toJson() throws JSONException {

        JSONObject catalogJson;
        Preconditions.checkArgument(this.catalog != null, "The catalog must not be null");

        // Only lists referenced by some field are exported; fields hold list ids. For fields
        // pointing to "A", "A" and "B" with lists A, B and C, the ids are [A, B] and C is left out.
        List<String> usedListIds = new ArrayList<>();
        if (propertyFields != null) {
            for (PropertyField propField : (List<PropertyField>) propertyFields) {

                if (propField.getListOfValues() != null
                        && !usedListIds.contains(propField.getListOfValues())) {
                    usedListIds.add(propField.getListOfValues());
                }
            }
        }
        // Keyed by list id so each property field can look up its list name below. A HashMap keeps
        // no order, so exported lists need not follow their order in listsOfValues.
        Map<Object, ListOfValues> usedLists = new HashMap<>(usedListIds.size());
        if (listsOfValues != null) {
            for (ListOfValues listOfValues : (List<ListOfValues>) listsOfValues) {
                if (usedListIds.contains(listOfValues.getId())) {
                    usedLists.put(listOfValues.getId(), listOfValues);
                }
            }
        }

        catalogJson = new JSONObject()
                .put("template", new JSONObject()
                        .put("name", catalog.getCatalogName())
                        .put("itemName", catalog.getItemName())
                        .put("description", catalog.getCatalogDescription())
                );

        // JSONObject.accumulate stores the first value as it is and turns the key into an array on
        // the second call. So one used list is written as an object, two or more as an array, and
        // none leaves the key out; propertyFields and data below behave the same way.
        for (ListOfValues listOfValues : usedLists.values()) {
            catalogJson.accumulate("listsOfValues", listOfValues.toJson());
        }

        if (propertyFields != null) {
            for (PropertyField propField : (List<PropertyField>) propertyFields) {
                JSONObject propertyFieldJson = propField.toJson();
                // Replaces the list id with that list's name. An id with no list in listsOfValues
                // (a deleted list) is exported as it is.
                if (propertyFieldJson.has("listOfValues")) {
                    String listOfValuesKey = propertyFieldJson.getString("listOfValues");
                    if (listOfValuesKey != null && usedLists.containsKey(listOfValuesKey)) {
                        propertyFieldJson.put("listOfValues",
                                usedLists.get(listOfValuesKey).getListName());
                    }
                }
                catalogJson.accumulate("propertyFields", propertyFieldJson);
            }
        }

        // A null configuration leaves the key out instead of writing null.
        if (this.configuration != null) {
            catalogJson.put("configuration", configuration.toJson());
        }

        if (data != null) {
            for (DataItem dataItem : (List<DataItem>) data) {
                catalogJson.accumulate("data", dataItem.toJson());
            }
        }

        return catalogJson;
    }

    /**
     * Replaces the current content rather than merging with it: each collection is cleared before
     * reading, and a key missing from the JSON leaves that collection empty.
     */
    public void populate(JSONObject catalogJson) throws JSONException {

        // Lists are reused and cleared in place, so a list passed earlier to one of the setters is
        // emptied and refilled here, and its owner sees the change too.
        if (listsOfValues == null) {
            listsOfValues = new ArrayList<>();
        }
        listsOfValues.clear();
        if (catalogJson.has("listsOfValues")) {
            List<JSONObject> jsonLists =
                    JsonListHelper.getJsonObjects(catalogJson, "listsOfValues");
            for (JSONObject jsonList : jsonLists) {
                listsOfValues.add(new ListOfValues(jsonList));
            }
        }

        if (propertyFields == null) {
            propertyFields = new ArrayList<>();
        }
        propertyFields.clear();
        if (catalogJson.has("propertyFields")) {
            List<JSONObject> jsonFields =
                    JsonListHelper.getJsonObjects(catalogJson, "propertyFields");
            for (JSONObject jsonField : jsonFields) {
                propertyFields.add(new PropertyField(jsonField));
            }
        }

        // Reset first so that JSON without a configuration drops any previous configuration
        // instead of keeping it.
        configuration = null;
        if (catalogJson.has("configuration")) {
            setConfiguration(new DataConfig(catalogJson.getJSONObject("configuration")));
        }

        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        if (catalogJson.has("data")) {
            List<JSONObject> jsonItems = JsonListHelper.getJsonObjects(catalogJson, "data");
            for (JSONObject jsonItem : jsonItems) {
                data.add(new DataItem(jsonItem));
            }
        }
    }

    public List<ListOfValues> getListsOfValues() {
        return listsOfValues;
    }

    public void setListsOfValues(List listsOfValues) {
        this.listsOfValues = listsOfValues;
    }

    public List getPropertyFields() {
        return propertyFields;
    }

    public void setPropertyFields(List propertyFields) {
        this.propertyFields = propertyFields;
    }

    public DataConfig getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DataConfig configuration) {
        this.configuration = configuration;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }
}
