package ro.alvodor.catalogall.components.dialogs;

import java.util.List;

/**
 * Called only from the save button of MultiChoiceDialogFragment, never on cancel.
 */
public interface SelectionCallback {

    /**
     * This will receive the selection made by the user
     * @param items The items selected by the user
     */
    void onItemsSelected(List<CharSequence> items);
}
