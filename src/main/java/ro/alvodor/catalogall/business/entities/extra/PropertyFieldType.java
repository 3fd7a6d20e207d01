/*
 * Lists the kinds of property field and ties each one to a string resource used as its on-screen
 * label.
 */
package ro.alvodor.catalogall.business.entities.extra;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;

public enum PropertyFieldType {
    TEXT(R.string.select_propertyField_text),
    MULTILINE_TEXT(R.string.select_propertyField_multiText),
    NUMBER(R.string.select_propertyField_number),
    RATING(R.string.select_propertyField_rating),
    ONE_SELECT(R.string.select_propertyField_select),
    MULTI_SELECT(R.string.select_propertyField_multiSelect),
    TIME_PICKER(R.string.select_propertyField_timePicker),
    DATE_PICKER(R.string.select_propertyField_datePicker),
    IMAGE(R.string.select_propertyField_image);

    public static PropertyFieldType fromName(String _name) {
        // Matches the exact constant name as written by PropertyField.toJson; a blank, null or
        // unknown name returns null.
        if (_name != null && _name.trim().length() != 0) {
            for (PropertyFieldType fieldType : PropertyFieldType.values()) {
                if (fieldType.name().equals(_name)) {
                    return fieldType;
                }
            }
        }
        return null;
    }

    private final int labelResId;

    PropertyFieldType(int _labelResId) {
        labelResId = _labelResId;
    }

    /**
     * True when this constant is among the arguments, false for an empty argument list. Example:
     * NUMBER.isOneOf(TEXT, NUMBER) is true.
     */
    public boolean isOneOf(PropertyFieldType... _types) {
        boolean oneOf = false;
        for (PropertyFieldType type : _types) {
            if (this == type) {
                oneOf = true;
                break;
            }
        }
        return oneOf;
    }

    @Override
    public String toString() {
        // Gives the localised label through Application.currentActivity, so it needs that activity
        // to be set; use name() where a stable identifier is needed.
        return Application.currentActivity.getString(labelResId);
    }

}
