/*
 * Wraps the platform time picker in a DialogFragment that opens on a chosen time. Hour and minute
 * come in as decimal strings in the arguments; in onCreateDialog each missing one falls back to
 * the current time, and the dialog uses 24-hour or 12-hour display according to the device
 * setting, reporting the picked time to the listener set through newInstance.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    // PROPERTIES
    // -------------------------------------------------------------------------

    private TimePickerDialog.OnTimeSetListener listener;

    // INIT METHODS
    // -------------------------------------------------------------------------

    public static TimePickerDialogFragment newInstance(TimePickerDialog.OnTimeSetListener listener, String hour, String minute){
        // create args
        Bundle args = new Bundle();
        // Either string may be null; that part then defaults to now. The hour is expected on the
        // 0–23 scale.
        args.putString("ARG_HOUR", hour);
        args.putString("ARG_MINUTE", minute);

        // create instance
        TimePickerDialogFragment instance = new TimePickerDialogFragment();
        // The listener is held in a field, not in the arguments, so a system-rebuilt instance
        // lacks it until setOnTimeSetListener is called again.
        instance.setArguments(args);
        instance.setOnTimeSetListener(listener);

        // return
        return instance;
    }

    // LIFE CYCLE
    // -------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // helpers
        int hour, minute;
        // HOUR_OF_DAY gives the 0–23 hour, matching the scale the dialog expects.
        Calendar calendar = Calendar.getInstance();

        // get hour
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // A non-numeric value makes parseInt throw NumberFormatException; values are not
        // range-checked.
        if (this.getArguments().getString("ARG_HOUR") != null) {
            hour = Integer.parseInt(this.getArguments().getString("ARG_HOUR"));
        }

        // get minute
        minute = calendar.get(Calendar.MINUTE);
        if (this.getArguments().getString("ARG_MINUTE") != null) {
            minute = Integer.parseInt(this.getArguments().getString("ARG_MINUTE"));
        }

        // create dialog and return
        return new TimePickerDialog(this.getActivity(), this.listener, hour, minute, DateFormat.is24HourFormat(this.getActivity()));
    }

    // MAIN METHODS
    // -------------------------------------------------------------------------

    public void setOnTimeSetListener(android.app.TimePickerDialog.OnTimeSetListener listener) {
        // Must be set before onCreateDialog, which passes the field to the dialog.
        this.listener = listener;
    }
}
