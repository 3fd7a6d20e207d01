/*
 * Names which item fields play the primary, secondary and image roles, and moves those three names
 * to and from a JSON object. The JSON constructor first runs the no-argument constructor, which
 * sets the "DATA-CONFIG" type, and then reads the object through fromJson. copyFrom moves the same
 * three values between instances without touching identity fields.
 */
package ro.alvodor.catalogall.business.entities;

import com.google.common.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConfig extends DescribedEntity {

    private String primaryField;
    private String secondaryField;
    private String imageField;

    public DataConfig() {
        super();
        setDocumentType("DATA-CONFIG");
    }

    public DataConfig(JSONObject json) throws JSONException {
        this();
        fromJson(json);
    }

    /**
     * Copies only the three field names; id, revision id and document type stay as they are.
     */
    public void copyFrom(DataConfig other) {
        setPrimaryField(other.getPrimaryField());
        setSecondaryField(other.getSecondaryField());
        setImageField(other.getImageField());
    }

    public JSONObject toJson() throws JSONException {
        // A null field gives a null value, and org.json's put removes the key for a null value, so
        // that key is left out of the object; fromJson then leaves the matching field as it was.
        return new JSONObject()
                .put("primaryField", getPrimaryField())
                .put("secondaryField", getSecondaryField())
                .put("imageField", getImageField());
    }

    public void fromJson(JSONObject json) throws JSONException {
        // A null argument fails with IllegalArgumentException before any field changes.
        Preconditions.checkArgument(json != null, "The json cannot be null");
        // Each key is optional: a missing key keeps the current value, so reading into an existing
        // instance overwrites only what the JSON carries.
        if (json.has("primaryField")) {
            setPrimaryField(json.getString("primaryField"));
        }
        if (json.has("secondaryField")) {
            setSecondaryField(json.getString("secondaryField"));
        }
        if (json.has("imageField")) {
            setImageField(json.getString("imageField"));
        }
    }

    public String getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    public String getSecondaryField() {
        return secondaryField;
    }

    public void setSecondaryField(String secondaryField) {
        this.secondaryField = secondaryField;
    }

    public String getImageField() {
        return imageField;
    }

    public void setImageField(String imageField) {
        this.imageField = imageField;
    }

}
