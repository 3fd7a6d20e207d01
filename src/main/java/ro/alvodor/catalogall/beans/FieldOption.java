/*
 * Immutable pair of an arbitrary key and value; toString returns the key's text, so the key must
 * be non-null before an option is printed.
 */
package ro.alvodor.catalogall.beans;

public class FieldOption {

    private final Object key;
    private final Object value;

    public FieldOption(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
