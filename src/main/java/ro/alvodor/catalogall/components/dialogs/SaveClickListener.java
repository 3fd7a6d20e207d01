/*
 * Handles Save in the multiple-choice dialog: it hands the owner's current selection to the
 * registered callback, if there is one, and then dismisses the dialog.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {

    // PROPERTIES
    // -------------------------------------------------------------------------

    final MultiChoiceDialogFragment owner;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    SaveClickListener(MultiChoiceDialogFragment owner) {
        this.owner = owner;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // param to callback
        if (this.owner.callback != null) {
            // The callback receives the fragment's own list object, in the order the labels were
            // ticked.
            this.owner.callback.onItemsSelected(this.owner.selectedItems);
        }

        // close
        dialog.dismiss();
    }
}
