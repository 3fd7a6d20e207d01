package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;

/**
 * Base DynamicField implementation that keeps the edited property, the context and the required and
 * read-only flags.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class BaseDynamicField implements DynamicField {

	private static final String className = BaseDynamicField.class.getName();

	protected static final Integer TAG_KEY = 193673;

	private final Context context;

	private PropertyField property;
	// Stays false until setRequired is called; only stored here, and subclasses decide what it
	// changes.
	private boolean required = false;
	// Stays false until setReadOnly is called; subclasses build their read-only layout when set.
	private boolean readOnly = false;

	/**
	 * Stores the context for further use. Sets required to false.
	 * @param context activity or application from which this field is created
	 */
	public BaseDynamicField(Context context) {
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deprecated
	public void attachView(ViewGroup parent) {
        // do nothing here
	}

	@Override
	public void inflate(LayoutInflater inflater, ViewGroup container) {
		// Routes to the deprecated attachView, so a subclass that overrides only attachView still
		// works through inflate; the inflater is not used here.
		attachView(container);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PropertyFieldType getFieldType() {
		// Null until a property is set, and null when the property has no type.
		return (this.property != null)? this.property.getType() : null;
	}

	@Override
	public String getLabel() {
		// The label is the property's field id; null when no property is set.
		return (this.property == null)? null : this.property.getFieldId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return whether this field has its required property set to true
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * @return whether this field only shows its value
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return property whose values get edited by this field object
	 */
	public PropertyField getProperty() {
		return property;
	}

	/**
	 * Assigns a property to this field object.
	 * @param property property to be edited with this object
	 */
	protected void setProperty(PropertyField property) {
		this.property = property;
	}

	/**
	 * @return context from instance creation
	 */
	protected Context getContext() {
		return context;
	}
}
