package ro.alvodor.catalogall.components.dynamicFields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dialogs.DatePickerDialogFragment;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

/**
 * Keeps the date as text in dd-MM-yyyy form with a one-based month and shows it in the device
 * locale's date format.
 */
public class DateField extends BaseDynamicField {

	final DateFormat dateFormat;
	TextView dateView;
	String dateText;

	@Override
	public void setValue(Object object) {
		// Only String values are accepted; anything else throws ClassCastException, and null
		// clears the date.
		setDate((String)object);
	}

	@Override
	public Object getValue() {
		return getDate();
	}

	/**
	 * Stores the context form which the field is created,
	 * sets this instance's property and retrieves the {@link DateFormat} instance for the current locale.
	 * @param property property containing the field's caption and id
	 * @param context the context for this instance
	 */
	public DateField(final PropertyField property, Context context) {
		super(context);
		setProperty(property);
		this.dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
	}

	/**
	 * Adds a horizontal {@link LinearLayout} to the provided parent container. The type of the layout is determined by
	 * the {@link #isReadOnly()} method. Also clears the value of {@link #getDate()} method.
	 * @param parent the parent container for the new layout
	 * @see #buildReadOnlyLayout
	 * @see #buildEditableLayout
	 */
	@Override
	public void attachView(ViewGroup parent) {
		// A read-only field gets the layout without picker and clear buttons, an editable one the
		// editable layout.
		parent.addView(isReadOnly()? buildReadOnlyLayout(parent) : buildEditableLayout(parent));
		// attachView empties the stored date, so setValue must come after it; setDate also needs
		// dateView, which only exists once a layout is built.
		this.dateText = "";
	}

    /**
     * Creates a layout with a label, a {@link TextView} for the concrete date, and two image buttons
     * (for setting/clearing date). The former opens a date picker dialog.
     *
     * @param parent parent that will get a reference to the new layout
     * @return a horizontal {@link LinearLayout} containing all components needed for setting a date
     */
    private ViewGroup buildEditableLayout(ViewGroup parent) {
        final LinearLayout layout = FormFields.createLayout(parent);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        final TextView label = FormFields.createLabel(parent, getProperty(), false);

        this.dateView = new TextView(parent.getContext());
        // Zero width with weight 1 lets the date text take all horizontal space left between the
        // label and the buttons.
        final LayoutParams dateViewParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        dateViewParams.weight = 1;
        this.dateView.setLayoutParams(dateViewParams);
        this.dateView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.dateView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);

        final ImageButton calendarButton = new ImageButton(parent.getContext());
        final LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        calendarButton.setLayoutParams(lParams);
        calendarButton.setBackgroundColor(Color.TRANSPARENT);
        calendarButton.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_action_go_to_today));
        calendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DateField.this.openDatePicker(view);
            }
        });

        final ImageButton clearButton = new ImageButton(parent.getContext());
        final LayoutParams cParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearButton.setLayoutParams(cParams);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setImageDrawable(parent.getResources().getDrawable(R.drawable.ic_action_remove));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DateField.this.clearDate(view);
            }
        });

        layout.addView(label);
        layout.addView(this.dateView);
        layout.addView(calendarButton);
        layout.addView(clearButton);

        return layout;
    }

    /**
     * Creates a very simple layout with a label and a simple field with no interaction methods, just text.
     *
     * @param parent parent that will get a reference to the new layout
     * @return a horizontal {@link LinearLayout} containing all components needed for showing a date
     *
     * @see #buildEditableLayout(android.view.ViewGroup)
     */
    private ViewGroup buildReadOnlyLayout(ViewGroup parent) {
        LinearLayout layout = FormFields.createPaddedLayout(parent, true);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        final TextView label = FormFields.createLabel(parent, getProperty(), false);

        this.dateView = new TextView(parent.getContext());
        final LayoutParams dateViewParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        dateViewParams.weight = 1;
        this.dateView.setLayoutParams(dateViewParams);
        this.dateView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.dateView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);

        layout.addView(label);
        layout.addView(this.dateView);

        return layout;
    }

    /**
     * Opens a date picker dialog for selecting a date. It retrieves the current selected date,
     * and sets it with the selected value returned by the {@link android.app.DatePickerDialog} after closing.
     *
     * @param view sender view, sent to the method from the UI when triggered
     */
    private void openDatePicker(View view) {
        // try to get the current date
        String dd = null, mm = null, yyyy = null;
        // An empty date splits into one part, so the picker gets three nulls; "05-03-2024" gives
        // "05", "03" and "2024" as strings.
        String[] dtParts = this.dateText.split("-");
        if ( 3 == dtParts.length ) {
            dd = dtParts[0];
            mm = dtParts[1];
            yyyy = dtParts[2];
        }

		DatePickerDialogFragment dtPicker = DatePickerDialogFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				final Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.YEAR, year);
				// The picker month is zero-based, like Calendar.MONTH: day 5, month 2, year 2024
				// shows March 5 locally and stores "05-03-2024"; the month<9 test pads months one
				// to nine.
				dateView.setText( dateFormat.format(c.getTime()) );
				// stored as dd-MM-yyyy with a one-based month
				dateText = ((dayOfMonth<10)?"0":"")+dayOfMonth + "-" + ((month<9)?"0":"")+(month+1) + "-" + year;
			}
		}, dd, mm, yyyy);
		// Shown through Application.currentActivity rather than this field's context, so that
		// activity must be set when the button is tapped.
		dtPicker.show(Application.currentActivity.getFragmentManager(), "datePickerDialog");
	}

	/**
	 * Clears the displayed text.
	 *
	 * @param view the parameter is not used
	 */
	private void clearDate(View view) {
		// Clears both the shown text and the stored value, so getDate returns "" afterwards.
		this.dateView.setText("");
		dateText = "";
	}

    /**
     * Null becomes "". Three dash-separated parts are read as day, one-based month and year;
     * "7-11-2023" shows November 7, 2023 and is kept exactly as passed, without padding.
     * Non-numeric parts throw NumberFormatException. A wrong part count clears the stored text but
     * leaves the shown text unchanged.
     */
    public void setDate(String date) {
        this.dateText = date;
        if ( this.dateText == null ) this.dateText = "";

        String[] parts = this.dateText.split("-");
        if ( 3 == parts.length ) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parts[0]));
            // Converts the one-based stored month to Calendar's zero-based month.
            c.set(Calendar.MONTH, Integer.valueOf(parts[1]) - 1);
            c.set(Calendar.YEAR, Integer.valueOf(parts[2]));
            this.dateView.setText( this.dateFormat.format(c.getTime()) );
        } else {
            // if the date isn't correctly formed, just clear it
            this.dateText = "";
        }
    }

	public String getDate() {
		return this.dateText;
	}
}
