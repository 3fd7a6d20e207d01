/*
 * Wraps the platform date picker in a DialogFragment that opens on a chosen date. The day, month
 * and year come in as decimal strings in the arguments, with the month counted from 1; in
 * onCreateDialog each missing part falls back to the matching field of the current date, the month
 * is shifted to zero-based, and the listener set through newInstance receives the picked date.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    // PROPERTIES
    // -------------------------------------------------------------------------

    private DatePickerDialog.OnDateSetListener listener;

    // INIT METHODS
    // -------------------------------------------------------------------------

    public static DatePickerDialogFragment newInstance(DatePickerDialog.OnDateSetListener listener, String day, String month, String year){
        // create args
        Bundle args = new Bundle();
        // Any of the three strings may be null; that part then defaults to today.
        args.putString("ARG_DAY", day);
        args.putString("ARG_MONTH", month);
        args.putString("ARG_YEAR", year);

        // create instance
        DatePickerDialogFragment instance = new DatePickerDialogFragment();
        // The listener is kept in a field, not in the arguments, so an instance rebuilt by the
        // system has none until setOnDateSetListener is called again.
        instance.setArguments(args);
        instance.setOnDateSetListener(listener);

        // return
        return instance;
    }

    // LIFE CYCLE
    // -------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // helpers
        int day, month, year;
        // Supplies today's values as defaults for any part not given.
        Calendar calendar = Calendar.getInstance();

        // get day
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // A non-null value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        if (this.getArguments().getString("ARG_DAY") != null) {
            day = Integer.parseInt(this.getArguments().getString("ARG_DAY"));
        }

        // get month
        month = calendar.get(Calendar.MONTH);
        if (this.getArguments().getString("ARG_MONTH") != null) {
            // Calendar months run 0 to 11, so "3" (March) becomes 2; when the default is used it
            // is already zero-based and is left as is.
            month = Integer.parseInt(this.getArguments().getString("ARG_MONTH")) - 1; // convert to zero-based month
        }

        // get year
        year = calendar.get(Calendar.YEAR);
        if (this.getArguments().getString("ARG_YEAR") != null) {
            // The year is used as given, with no range check.
            year = Integer.parseInt(this.getArguments().getString("ARG_YEAR"));
        }

        // create dialog and return
        return new DatePickerDialog(this.getActivity(), this.listener, year, month, day);
    }

    // MAIN METHODS
    // -------------------------------------------------------------------------

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        // Called by newInstance before the dialog is created, since onCreateDialog reads the
        // field.
        this.listener = listener;
    }
}
