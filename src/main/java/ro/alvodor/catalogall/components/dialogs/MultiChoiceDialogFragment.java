/*
 * Offers a titled list of labels with checkboxes and Save/Cancel buttons, and reports the ticked
 * labels to a SelectionCallback. The title, labels and initial flags go into the arguments;
 * onCreateDialog seeds the shared selectedItems list from the flags and wires three helper
 * listeners to this fragment. ItemChoiceListener edits selectedItems while the user ticks,
 * SaveClickListener passes it to the callback, and CancelClickListener just closes.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ro.alvodor.catalogall.R;

public class MultiChoiceDialogFragment extends DialogFragment{

    // PROPERTIES
    // -------------------------------------------------------------------------

    // callback
    SelectionCallback callback;

    // selected items
    List<CharSequence> selectedItems = new ArrayList<>();

    // INIT METHODS
    // -------------------------------------------------------------------------

    public static MultiChoiceDialogFragment newInstance(SelectionCallback callback, String title, CharSequence[] items, boolean[] selectedFlags){
        // create args
        Bundle args = new Bundle();
        // Title, labels and flags are read back in onCreateDialog.
        args.putString("ARG_TITLE", title);
        args.putCharSequenceArray("ARG_ITEMS", items);
        args.putBooleanArray("ARG_SELECTED_ITEMS", selectedFlags);

        // create instance
        MultiChoiceDialogFragment instance = new MultiChoiceDialogFragment();
        instance.setArguments(args);
        // Like the date and time pickers, the callback is held only in a field, not in the
        // arguments.
        instance.setCallback(callback);

        // return
        return instance;
    }

    // LIFE CYCLE
    // -------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get arguments
        CharSequence[] items = this.getArguments().getCharSequenceArray("ARG_ITEMS");
        // The flags array must be at least as long as the loop needs and the labels at least as
        // long as the flags, or indexing fails.
        boolean[] selectedFlags = this.getArguments().getBooleanArray("ARG_SELECTED_ITEMS");

        // clear selection
        this.selectedItems.clear();
        // Clearing first keeps a recreated dialog from adding the same labels twice; flags {true,
        // false, true} with labels {A, B, C} give [A, C].
        for (int i = 0, length = selectedFlags.length; i < length; i++){
            // get currentFlag
            boolean currentFlag = selectedFlags[i];

            // validate
            if (currentFlag){
                // add
                this.selectedItems.add(items[i]);
            }
        }

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // All three listeners get this fragment so they share its selectedItems and callback.
        builder.setTitle(this.getArguments().getString("ARG_TITLE"))
                .setMultiChoiceItems(items, selectedFlags, new ItemChoiceListener(this, items))
                .setPositiveButton(R.string.text_save, new SaveClickListener(this))
                .setNegativeButton(R.string.text_cancel, new CancelClickListener(this));

        // create dialog and return
        return builder.create();
    }

    // MAIN METHODS
    // -------------------------------------------------------------------------

    public void setCallback(SelectionCallback callback){
        // A null callback is allowed: Save then just closes.
        this.callback = callback;
    }
}
