/*
 * Shows a time-of-day property as text in the device's time format, with buttons to pick a time in
 * a dialog or clear it, or as text alone when read-only. The stored value is kept apart from the
 * shown text. The picker writes it as a zero-padded 24-hour string such as "09:05". setValue keeps
 * the string it is given when it has two colon-separated parts and otherwise stores an empty
 * string. attachView resets the value to empty, so setValue must come after it, and every writer
 * updates value and timeView together.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dialogs.TimePickerDialogFragment;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

public class TimeField extends BaseDynamicField {
	/**
	 * Both layouts assign this view, so setValue and clearValue work in either form.
	 */
	TextView			timeView;
	/**
	 * Stored time string, separate from the displayed text; it is null until attachView runs.
	 */
	String				value;
	final DateFormat	timeFormat;

	/**
	 * Constructor
	 * 
	 * @param propertyField
	 *            field
	 * @param context
	 *            context
	 */
	public TimeField(PropertyField propertyField, Context context) {
		super(context);
		setProperty(propertyField);
		// Follows the device locale and 12/24-hour setting, so the shown text can differ from
		// value, for example 14:30 may appear as 2:30 PM.
		timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
	}

	@Override
	public void attachView(ViewGroup parentView) {
		parentView.addView(isReadOnly() ? createReadOnlyLayout(parentView) : createEditableLayout(parentView));
		// Runs after the layout is built, so any earlier value is dropped and getValue returns ""
		// until a time is picked or setValue is called.
		this.value = "";
	}

	private ViewGroup createEditableLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createLayout(parentView);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		timeView = new TextView(parentView.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		timeView.setLayoutParams(layoutParams);
		timeView.setGravity(Gravity.CENTER_HORIZONTAL);
		timeView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
		// The picker and clear buttons exist only in the editable layout, so the read-only form
		// changes only through setValue.
		ImageButton openPickerButton = new ImageButton(parentView.getContext());
		openPickerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		openPickerButton.setBackgroundColor(Color.TRANSPARENT);
		openPickerButton.setImageDrawable(parentView.getResources().getDrawable(R.drawable.ic_action_time));
		openPickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTimePicker();
			}
		});
		ImageButton clearValueButton = new ImageButton(parentView.getContext());
		clearValueButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		clearValueButton.setBackgroundColor(Color.TRANSPARENT);
		clearValueButton.setImageDrawable(parentView.getResources().getDrawable(R.drawable.ic_action_remove));
		clearValueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearValue();
			}
		});
		layout.addView(labelTextView);
		layout.addView(timeView);
		layout.addView(openPickerButton);
		layout.addView(clearValueButton);
		return layout;
	}

	private ViewGroup createReadOnlyLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createPaddedLayout(parentView, true);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		timeView = new TextView(parentView.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		timeView.setLayoutParams(layoutParams);
		timeView.setGravity(Gravity.CENTER_HORIZONTAL);
		timeView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
		layout.addView(labelTextView);
		layout.addView(timeView);
		return layout;
	}

	final void openTimePicker() {
		String hour = null;
		String minute = null;
		// An empty value splits into one part, so null hour and minute are passed to the dialog;
		// "09:05" passes "09" and "05".
		String[] values = value.split(":");
		if (2 == values.length) {
			hour = values[0];
			minute = values[1];
		}
		final TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
				// The calendar starts at the current date and time, and only hour and minute are
				// replaced before formatting for display.
				Calendar selectedTime = Calendar.getInstance();
				selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				selectedTime.set(Calendar.MINUTE, minuteOfHour);
				timeView.setText(timeFormat.format(selectedTime.getTime()));
				// Pads each part to two digits, for example 9 and 5 give "09:05", the shape that
				// openTimePicker and setValue split on ':'.
				value = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minuteOfHour < 10 ? "0" : "") + minuteOfHour;
			}
		}, hour, minute);
		fragment.show(Application.currentActivity.getFragmentManager(), "timePickerDialog");
	}

	final void clearValue() {
		// Clears both the shown text and the stored value, so getValue returns "" afterwards.
		timeView.setText("");
		value = "";
	}

	@Override
	public void setValue(Object object) {
		this.value = (String) object;
		// A null argument is stored as "", so the split below never sees null.
		if (this.value == null) {
			this.value = "";
		}
		String[] parts = this.value.split(":");
		// Only a value with two parts is parsed. Integer.valueOf throws NumberFormatException on
		// non-numeric parts such as "ab:cd". Any other shape resets the value to "" and clears the
		// shown time.
		if (2 == parts.length) {
			// For "14:30" the calendar gets hour 14 and minute 30, and the view shows that time in
			// the device format.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parts[0]));
			calendar.set(Calendar.MINUTE, Integer.valueOf(parts[1]));
			timeView.setText(timeFormat.format(calendar.getTime()));
		} else {
			this.value = "";
			timeView.setText("");
		}
	}

	@Override
	public String getValue() {
		// Returns the stored string as last written by setValue, the picker or clearValue, not the
		// displayed text.
		return value;
	}

}
