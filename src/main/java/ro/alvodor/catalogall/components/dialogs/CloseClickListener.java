/*
 * Handles the close button of the image dialog by calling back into the ImageDialogFragment that
 * created it, which dismisses its own dialog.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.view.View;

class CloseClickListener implements View.OnClickListener{

    // PROPERTIES
    // -------------------------------------------------------------------------

    final ImageDialogFragment owner;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    CloseClickListener(ImageDialogFragment owner) {
        this.owner = owner;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Going through the owner keeps the dismissal logic in ImageDialogFragment.close().
        this.owner.close();
    }
}
