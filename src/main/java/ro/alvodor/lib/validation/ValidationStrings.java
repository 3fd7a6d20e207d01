package ro.alvodor.lib.validation;

/**
 * String resource ids of the validation messages; the strings stand in
 * res/values/validation_strings.xml.
 */
public final class ValidationStrings {

    public static final int ro_alvodor_validation_empty = ro.alvodor.catalogall.R.string.ro_alvodor_validation_empty;
    public static final int ro_alvodor_validation_empty_list = ro.alvodor.catalogall.R.string.ro_alvodor_validation_empty_list;
    public static final int ro_alvodor_validation_empty_spinner = ro.alvodor.catalogall.R.string.ro_alvodor_validation_empty_spinner;
    // A format string: the field's label is its only argument.
    public static final int ro_alvodor_validation_empty_with_label = ro.alvodor.catalogall.R.string.ro_alvodor_validation_empty_with_label;
    public static final int ro_alvodor_validation_unknown_view = ro.alvodor.catalogall.R.string.ro_alvodor_validation_unknown_view;

    private ValidationStrings() {
    }
}
