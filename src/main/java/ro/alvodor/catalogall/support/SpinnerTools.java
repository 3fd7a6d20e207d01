/*
 * Selects an item in a Spinner by its adapter position; an item not in the adapter leaves the
 * selection unchanged.
 */
package ro.alvodor.catalogall.support;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerTools {
    public static void selectItem(Spinner spinner, ArrayAdapter adapter, Object item) {
        final int idx = adapter.getPosition(item);
        if (idx >= 0) {
            spinner.setSelection(idx);
        }
    }
}
