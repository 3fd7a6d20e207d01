package ro.alvodor.catalogall.components.dynamicFields;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;

/**
 * Object for retaining user input and dynamically allocating fields.
 */
public interface DynamicField {

	/**
	 * Attaches a {@link android.widget.LinearLayout} row with all the necessary view, including a label
	 * and an editable element for the value to the passed parent.
	 *
	 * @param inflater inflater available for building views
	 * @param container parent for the row
	 */
	public void inflate(LayoutInflater inflater, ViewGroup container);

	/**
	 * Attaches a {@link android.widget.LinearLayout} row with all the necessary view, including a label
	 * and an editable element for the value to the passed parent.
	 * @param parent parent for the row
	 * @deprecated use inflate method instead
	 */
    @Deprecated
	public void attachView(ViewGroup parent);

	/**
	 * Assigns a value to the internal views.
	 * @param value value to assign
	 */
	public void setValue(Object value);

	/**
	 * Marks this field as mandatory.
	 * @param required {@code true} for mandatory, {@code false} for optional
	 */
	public void setRequired(boolean required);

	/**
	 * Makes this field show its value without letting it be edited.
	 * @param readOnly {@code true} for a read-only field, {@code false} for an editable one
	 */
	public void setReadOnly(boolean readOnly);

	/**
	 * @return the label for the field associated with this instance
	 */
	public String getLabel();

	/**
	 * @return the type of field for this instance
	 */
	public PropertyFieldType getFieldType();

	/**
	 * @return the value currently associated with this field
	 */
	public Object getValue();

}
