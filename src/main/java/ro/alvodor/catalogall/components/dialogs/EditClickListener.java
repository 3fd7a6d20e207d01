/*
 * Handles the Edit button of DataItemViewDialog by asking the owner to open the edit screen, which
 * also dismisses the dialog.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.view.View;

class EditClickListener implements View.OnClickListener {

    // PROPERTIES
    // -------------------------------------------------------------------------

    final DataItemViewDialog owner;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    EditClickListener(DataItemViewDialog owner) {
        this.owner = owner;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // The owner holds the loaded item, so the editor is built there.
        owner.openEditor();
    }
}
