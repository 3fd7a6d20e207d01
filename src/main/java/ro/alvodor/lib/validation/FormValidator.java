package ro.alvodor.lib.validation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.alvodor.lib.validation.fields.FormField;
import ro.alvodor.lib.validation.results.ValidationResult;
import ro.alvodor.validation.Validator;

/**
 * Validates a form made of bound views (field rules) and of rules on the whole form (form rules).
 * validate keeps the failures and showErrors shows them: a TextView (EditText) gets its message
 * as its error, while the messages of other views (Spinner, ListView) and of form rules are shown
 * together in one Toast.
 */
public class FormValidator {

    private final Context context;
    private final List<FormField> fields = new ArrayList<FormField>();
    private final Map<String, Validator> formRules = new LinkedHashMap<String, Validator>();
    private final List<ValidationResult> failures = new ArrayList<ValidationResult>();

    public FormValidator(Context context) {
        this.context = context;
    }

    public FormField addField(View view) {
        return addField(view, null);
    }

    /**
     * A view is bound once: binding it again returns its existing field, label unchanged.
     */
    public FormField addField(View view, String label) {
        for (FormField field : fields) {
            if (field.getView() == view) {
                return field;
            }
        }
        FormField field = new FormField(view, label);
        fields.add(field);
        return field;
    }

    /**
     * Adds a form rule, which is validated with a null field. A rule with the same name replaces
     * the earlier one.
     */
    public FormValidator addRule(Validator rule) {
        formRules.put(rule.getName(), rule);
        return this;
    }

    /**
     * Removes the rules with this name from the form and from every field. With removeEmptyFields,
     * a field left without rules is unbound as well.
     */
    public void removeRule(String name, boolean removeEmptyFields) {
        formRules.remove(name);
        for (Iterator<FormField> it = fields.iterator(); it.hasNext();) {
            FormField field = it.next();
            field.getRules().remove(name);
            if (removeEmptyFields && field.getRules().isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Runs the field rules in binding order, then the form rules, after clearing the errors that
     * an earlier showErrors set. With validateAll every rule runs, so showErrors can show every
     * failure; without it validation stops at the first failure. A null result counts as valid.
     *
     * @return <code>true</code> when no rule failed
     */
    public boolean validate(boolean validateAll) {
        failures.clear();
        for (FormField field : fields) {
            if (field.getView() instanceof TextView) {
                ((TextView) field.getView()).setError(null);
            }
        }
        for (FormField field : fields) {
            for (Validator rule : field.getRules().values()) {
                if (!check(rule, field) && !validateAll) {
                    return false;
                }
            }
        }
        for (Validator rule : formRules.values()) {
            if (!check(rule, null) && !validateAll) {
                return false;
            }
        }
        return failures.isEmpty();
    }

    private boolean check(Validator rule, FormField field) {
        rule.setContext(context);
        ValidationResult result = rule.validate(field);
        if (result == null || result.isValid()) {
            return true;
        }
        // A field rule whose result names no field reports on the field it validated.
        failures.add(result.getField() == null && field != null ?
                new ValidationResult(field, false, result.getMessage()) : result);
        return false;
    }

    /**
     * Shows the failures of the last validate: the first message of each TextView as its error
     * (the first such view takes the focus), the others in one Toast.
     */
    public void showErrors() {
        Set<FormField> shown = new HashSet<FormField>();
        Set<String> others = new LinkedHashSet<String>();
        boolean focused = false;
        for (ValidationResult failure : failures) {
            String message = failure.getMessage().or("");
            FormField field = failure.getField();
            if (field != null && field.getView() instanceof TextView) {
                if (shown.add(field)) {
                    TextView view = (TextView) field.getView();
                    view.setError(message);
                    focused = focused || view.requestFocus();
                }
            } else if (message.length() != 0) {
                others.add(message);
            }
        }
        if (!others.isEmpty()) {
            Toast.makeText(context, TextUtils.join("\n", others), Toast.LENGTH_LONG).show();
        }
    }
}
