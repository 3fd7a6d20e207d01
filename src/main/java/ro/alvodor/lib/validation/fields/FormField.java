package ro.alvodor.lib.validation.fields;

import android.text.TextUtils;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.alvodor.validation.Validator;

/**
 * A view bound to a FormValidator, with the rules that validate it. Rules are kept by name, so
 * adding a rule under a name already present replaces the earlier one.
 */
public class FormField {

    private final View view;
    private final Descriptor descriptor;
    private final Map<String, Validator> rules = new LinkedHashMap<String, Validator>();

    public FormField(View view, String label) {
        this.view = view;
        this.descriptor = new Descriptor(label);
    }

    public View getView() {
        return view;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public FormField addRule(Validator rule) {
        rules.put(rule.getName(), rule);
        return this;
    }

    /**
     * The live rules, in the order they were added and keyed by name.
     */
    public Map<String, Validator> getRules() {
        return rules;
    }

    /**
     * Describes the field to the user; the label, when present, names it in messages.
     */
    public static class Descriptor {

        private final String label;

        Descriptor(String label) {
            this.label = label;
        }

        public boolean hasLabel() {
            return !TextUtils.isEmpty(label);
        }

        public String getLabel() {
            return label;
        }
    }
}
