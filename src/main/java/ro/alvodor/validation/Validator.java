package ro.alvodor.validation;

import android.content.Context;

import ro.alvodor.lib.validation.fields.FormField;
import ro.alvodor.lib.validation.results.ValidationResult;

/**
 * Validates data contained in a field. All validators must implement this interface.
 */
public interface Validator {

    /**
     * ViewValidator builds its error messages from this Context, so it must be set before
     * validating.
     */
    void setContext(Context context);
    ValidationResult validate(FormField field);
    String getName();
}
