/*
 * Checks that a form field's view is filled in, choosing the test and message by the view's type,
 * and turns every other view type into an invalid result. Error messages come from getContext, so
 * setContext must have been called before validate.
 */
package ro.alvodor.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import ro.alvodor.catalogall.beans.FieldOption;
import ro.alvodor.lib.validation.ValidationStrings;
import ro.alvodor.lib.validation.fields.FormField;
import ro.alvodor.lib.validation.results.ValidationResult;

/**
 * A validator that checks that <code>EditText</code>, <code>ListView</code> and <code>Spinner</code> views are
 * not empty. Any other view type is reported as unknown.
 */
public class ViewValidator extends BaseValidator {

    public ViewValidator(String name) {
        super(name);
    }

    @Override
    public ValidationResult validate(FormField field) {
        View view = field.getView();
        if (view instanceof EditText) {
            // isEmpty is true for null or zero-length text, so whitespace alone still passes.
            boolean valid = !TextUtils.isEmpty(((EditText) view).getText());
            return valid ? ValidationResult.valid(field) :
                    ValidationResult.invalid(field, getContext().getString(ValidationStrings.ro_alvodor_validation_empty));

        } else if (view instanceof ListView) {
            // A list without an adapter passes; only an adapter reporting zero items fails.
            boolean valid = ((ListView) view).getAdapter() == null || ((ListView) view).getAdapter().getCount() != 0;
            return valid ? ValidationResult.valid(field) :
                    ValidationResult.invalid(field, getContext().getString(ValidationStrings.ro_alvodor_validation_empty_list));

        } else if (view instanceof Spinner) {
            // A selected "none" option (a FieldOption without a value) leaves the spinner empty.
            Object selected = ((Spinner) view).getSelectedItem();
            // Example: with nothing selected, or a FieldOption whose getValue is null, valid is
            // false; any other selected object passes.
            boolean valid = selected != null && !(selected instanceof FieldOption && ((FieldOption) selected).getValue() == null);
            if (valid) {
                return ValidationResult.valid(field);
            }
            // With a label the message is formatted with it, otherwise the generic empty spinner
            // message is used.
            return field.getDescriptor().hasLabel() ?
                ValidationResult.invalid(field, String.format(getContext().getString(ValidationStrings.ro_alvodor_validation_empty_with_label), field.getDescriptor().getLabel())) :
                ValidationResult.invalid(field, getContext().getString(ValidationStrings.ro_alvodor_validation_empty_spinner));
        }
        return ValidationResult.invalid(field, getContext().getString(ValidationStrings.ro_alvodor_validation_unknown_view));
    }
}
