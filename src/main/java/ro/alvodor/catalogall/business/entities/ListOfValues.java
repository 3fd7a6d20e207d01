/*
 * Stores a named list of string choices with an optional sort direction and converts it to and
 * from JSON. The direction is written as its short value under "optSortOrder" and mapped back
 * through ListSortDirection.fromValue. Elements go out one at a time under "elements" and come
 * back through JsonListHelper.
 */
package ro.alvodor.catalogall.business.entities;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.business.entities.extra.ListSortDirection;
import ro.alvodor.catalogall.support.JsonListHelper;

public class ListOfValues extends DescribedEntity {

    private String listName;
    private List elements;
    private ListSortDirection sortDirection;

    public ListOfValues() {
        super();
        setDocumentType("LIST-OF-VALUES");
    }

    public ListOfValues(JSONObject json) throws JSONException {
        this();
        fromJson(json);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jObject = new JSONObject()
                .put("name", getListName())
                .put("optSortOrder", getSortDirection() != null ? getSortDirection().getValue() : null);
        // accumulate stores the first element as a plain value and turns the key into an array
        // only from the second element on. A one-element list is therefore written as a single
        // string, and an empty list writes no "elements" key at all.
        for (Object value : getElements()) {
            jObject.accumulate("elements", value);
        }
        return jObject;
    }

    public void fromJson(JSONObject json) throws JSONException {
        Preconditions.checkArgument(json != null, "The json cannot be null");
        // Elements are read first but set last, so if reading "elements" throws, no field has
        // changed yet.
        final List<String> elements = JsonListHelper.getJsonValues(json, "elements", String.class);
        setListName(json.getString("name"));
        // A value that is blank or matches no direction maps to null rather than failing.
        setSortDirection(ListSortDirection.fromValue(json.getString("optSortOrder")));
        setElements(elements);
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public List getElements() {
        return elements;
    }

    public void setElements(List elements) {
        this.elements = elements;
    }

    public ListSortDirection getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(ListSortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    @Override
    public String toString() {
        return "ListOfValues{" +
                "name='" + listName + '\'' +
                ", elements=" + Arrays.deepToString(elements.toArray()) +
                ", sortDirection=" + sortDirection +
                '}';
    }

}
