/*
 * Keeps MultiChoiceDialogFragment's selectedItems list in step with the checkboxes: a tick appends
 * the item's label, an untick removes one equal label if present. With two equal labels both
 * ticked, the list holds two entries and unticking either removes only one.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.content.DialogInterface;

class ItemChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    // PROPERTIES
    // -------------------------------------------------------------------------

    final MultiChoiceDialogFragment owner;
    /**
     * The same array given to setMultiChoiceItems, so the clicked position indexes it directly.
     */
    final CharSequence[] items;

    // PUBLIC CONSTRUCTOR
    // -------------------------------------------------------------------------

    ItemChoiceListener(MultiChoiceDialogFragment owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }

    // INTERFACE METHODS
    // -------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // validate
        if (isChecked) {
            // add
            this.owner.selectedItems.add(this.items[which]);
        } else if (this.owner.selectedItems.contains(this.items[which])) {
            // remove
            this.owner.selectedItems.remove(this.items[which]);
        }
    }
}
