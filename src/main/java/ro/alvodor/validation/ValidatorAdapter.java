package ro.alvodor.validation;

import ro.alvodor.lib.validation.fields.FormField;
import ro.alvodor.lib.validation.results.ValidationResult;

public abstract class ValidatorAdapter extends BaseValidator {

    public ValidatorAdapter(String name) {
        super(name);
    }

    /**
     * Whether the field value passes this validation
     */
    @Override
    public ValidationResult validate(FormField field) {
        // Subclasses that don't override validate return defaultResult, which is null here, so
        // callers must handle a null result.
        return defaultResult();
    }

    /**
     * Returns the {@link ValidationResult} to return in case it was not specified explicitly
     *
     * @return <code>null</code> by default, you can override if needed
     */
    public ValidationResult defaultResult() {
        return null;
    }
}
