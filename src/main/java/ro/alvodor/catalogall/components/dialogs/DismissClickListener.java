/*
 * Handles the Close button of DataItemViewDialog by dismissing that dialog through its owner.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    // PROPERTIES
    // -------------------------------------------------------------------------

    final DataItemViewDialog owner;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    DismissClickListener(DataItemViewDialog owner) {
        this.owner = owner;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Delegates so the owner decides how it is dismissed.
        owner.dismissDialog();
    }
}
