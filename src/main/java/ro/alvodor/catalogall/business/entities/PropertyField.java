/*
 * Describes one item property: its id, display label, field type, position index and, optionally,
 * the name of a list of values it takes choices from. toJson writes the type by enum constant name
 * under "fieldType", and fromJson resolves it back with PropertyFieldType.fromName, so both depend
 * on the same constant names.
 */
package ro.alvodor.catalogall.business.entities;

import com.google.common.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;

public class PropertyField extends DescribedEntity {

    private String fieldId;
    private String label;
    private PropertyFieldType type;
    private Integer index;
    private String listOfValues;

    public PropertyField() {
        super();
        setDocumentType("PROPERTY-FIELD");
    }

    public PropertyField(JSONObject json) throws JSONException {
        this();
        fromJson(json);
    }

    public JSONObject toJson() throws JSONException {
        // getType() must be non-null when this runs; a null listOfValues just drops that key from
        // the result.
        return new JSONObject()
                .put("fieldId", getFieldId())
                .put("fieldType", getType().name())
                .put("index", getIndex())
                .put("label", getLabel())
                .put("listOfValues", getListOfValues());
    }

    public void fromJson(JSONObject json) throws JSONException {
        Preconditions.checkArgument(json != null, "The json cannot be null");
        setFieldId(json.getString("fieldId"));
        // A type name that matches no constant yields null rather than an exception.
        setType(PropertyFieldType.fromName(json.getString("fieldType")));
        // index is required; getInt throws JSONException when the key is absent.
        setIndex(json.getInt("index"));
        setLabel(json.getString("label"));
        // Reset first so that reading into a reused instance clears a list name the new JSON does
        // not carry.
        setListOfValues(null);
        if (json.has("listOfValues")) {
            setListOfValues(json.getString("listOfValues"));
        }
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PropertyFieldType getType() {
        return type;
    }

    public void setType(PropertyFieldType type) {
        this.type = type;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getListOfValues() {
        return listOfValues;
    }

    public void setListOfValues(String listOfValues) {
        this.listOfValues = listOfValues;
    }

}
