/*
 * Handles the negative button of the multiple-choice dialog built by MultiChoiceDialogFragment: it
 * only dismisses the dialog and never calls the selection callback, so any ticks made since
 * opening are dropped.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    // PROPERTIES
    // -------------------------------------------------------------------------

    final MultiChoiceDialogFragment owner;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    CancelClickListener(MultiChoiceDialogFragment owner) {
        this.owner = owner;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog comes from the click event; the stored owner is not needed for this.
        dialog.dismiss();
    }
}
