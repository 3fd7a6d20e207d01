/*
 * Turns a stored property value into display text through one shared, lazily created instance.
 */
package ro.alvodor.catalogall.business.tools;

import com.google.common.base.Joiner;

import java.util.List;

public class ValueFormatter {

    private static ValueFormatter instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ValueFormatter getInstance() {
        if (instance == null) {
            instance = new ValueFormatter();
        }
        return instance;
    }

    private ValueFormatter() {
    }

    // Format the specified value in a string, if it's a list then return string representation comma separated
    public String format(Object _value) {
        final String stringValue;
        // null stays null rather than becoming the text "null" that String.valueOf would give.
        if (_value == null) {
            stringValue = null;
        } else if (_value instanceof String) {
            stringValue = (String) _value;
        } else if (_value instanceof List) {
            // Joiner calls toString on each element and throws NullPointerException on a null
            // element. Example: [a, b] gives "a, b".
            stringValue = Joiner.on(", ").join((List) _value);
        } else {
            stringValue = String.valueOf(_value);
        }
        return stringValue;
    }

}
