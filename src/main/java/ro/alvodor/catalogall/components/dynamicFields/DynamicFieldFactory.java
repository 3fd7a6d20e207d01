package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;

import ro.alvodor.catalogall.business.entities.PropertyField;

/**
 * Factory class responsible for creating concrete DynamicField implementations.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class DynamicFieldFactory {

	/**
	 * Creates a new instance of class extending {@link DynamicField}, based on the given property.
	 *
	 * @param property property to be edited by the new field
	 * @param context context for the new field
	 * @return a new field object that manages data from the provided property; {@code null} if no mapping could be found
	 */
	public static DynamicField create(PropertyField property, Context context) {
		DynamicField field = null;
		// Switching on a null enum would throw NullPointerException, so a null property or type
		// returns null instead; callers must handle that.
		if ( property != null && property.getType() != null ) {
			switch ( property.getType() ) {
				case NUMBER:
					field = new NumberField(property, context);
					break;
                case TEXT:
                    field = new SingleLineTextField(property, context);
                    break;
                case MULTILINE_TEXT:
                    field = new MultiLineTextField(property, context);
                    break;
                case ONE_SELECT:
                    field = new DropdownField(property, context);
                    break;
                case MULTI_SELECT:
                    field = new MultiSelectField(property, context);
                    break;
                case IMAGE:
                    field = new ImageField(property, context);
					break;
				case TIME_PICKER:
					field = new TimeField(property, context);
					break;
                case DATE_PICKER:
                    field = new DateField(property, context);
                    break;
                // RATING is the final case, so nothing follows it; any type not listed here leaves
                // the field null.
                case RATING:
                    field = new RatingField(property, context);
			}
		}
		return field;
	}
}
