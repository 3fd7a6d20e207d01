package ro.alvodor.lib.validation.results;

import com.google.common.base.Optional;

import ro.alvodor.lib.validation.fields.FormField;

/**
 * The outcome of one rule. A null field means the result belongs to the whole form rather than
 * to one view.
 */
public class ValidationResult {

    private final FormField field;
    private final boolean valid;
    private final Optional<String> message;

    public ValidationResult(FormField field, boolean valid, Optional<String> message) {
        this.field = field;
        this.valid = valid;
        this.message = message == null ? Optional.<String>absent() : message;
    }

    public static ValidationResult valid(FormField field) {
        return new ValidationResult(field, true, Optional.<String>absent());
    }

    public static ValidationResult invalid(FormField field, String message) {
        return new ValidationResult(field, false, Optional.fromNullable(message));
    }

    public FormField getField() {
        return field;
    }

    public boolean isValid() {
        return valid;
    }

    public Optional<String> getMessage() {
        return message;
    }
}
