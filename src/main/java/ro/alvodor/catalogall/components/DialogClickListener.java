package ro.alvodor.catalogall.components;

import android.app.Dialog;
import android.view.View;

/**
 * DialogHelper does not dismiss after calling this, so the implementation must.
 */
public interface DialogClickListener {

    /**
     * Called when the user clicks a dialog button.
     * 
     * @param dialog the dialog that received the click
     * @param clickedView the button that was clicked
     */
    void onClick(Dialog dialog, View clickedView);
}
