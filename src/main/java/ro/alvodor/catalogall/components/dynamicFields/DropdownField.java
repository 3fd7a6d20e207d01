/*
 * Shows a property whose value comes from a stored list of values, either as a spinner under its
 * label or, when read-only, as a label beside plain text. The constructor loads the list's
 * elements into options and keeps a placeholder at index 0. attachView builds one of the two
 * layouts and stores its view in a field, so it must run before setValue or getValue. In the
 * editable form the placeholder position means no value: getValue maps it to null, and setValue
 * puts any value missing from the list just after the placeholder.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

/**
 * Dropdown field view
 */
public class DropdownField extends BaseDynamicField {
	/**
	 * Spinner entries, with the placeholder always at index 0; the spinner's adapter is built over
	 * this same list, so later inserts appear once the adapter is notified.
	 */
	private List							options;
	/**
	 * Only one of spinner and readOnlyView is set, matching the layout attachView built.
	 */
	private Spinner							spinner;
	private TextView						readOnlyView;

	/**
	 * Constructor
	 * 
	 * @param propertyField
	 *            field
	 * @param context
	 *            context
	 */
	public DropdownField(PropertyField propertyField, Context context) {
		super(context);
		setProperty(propertyField);
		options = new ArrayList();
		if (null != propertyField.getListOfValues()) {
			// The property holds the list's id. If no list matches, the dropdown holds only the
			// placeholder.
			ListOfValues listOfValues = (ListOfValues) ((ListOfValuesDao) Application.catalogDatabase.getReference(
					"LISTSOFVALUES_REFERENCE")).findById(propertyField.getListOfValues());
			if (null != listOfValues) {
				for (int i = 0, ii = listOfValues.getElements().size(); i < ii; i++) {
					options.add(listOfValues.getElements().get(i));
				}
			}
		}
		String placeholder = context.getString(R.string.select_item_value_none);
		// The placeholder is put first only if it is not already there, so a list whose first
		// element equals the placeholder text does not show it twice.
		if (options.isEmpty()) {
			options.add(placeholder);
		} else if (!options.get(0).equals(placeholder)) {
			options.add(0, placeholder);
		}
	}

	@Override
	public void attachView(ViewGroup parentView) {
		parentView.addView(isReadOnly() ? createReadOnlyLayout(parentView) : createSpinnerLayout(parentView));
	}

	private ViewGroup createSpinnerLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createLayout(parentView);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		Spinner spinner = new Spinner(getContext());
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, options);
		spinner.setAdapter(adapter);
		layout.addView(labelTextView);
		layout.addView(spinner);
		this.spinner = spinner;
		return layout;
	}

	private ViewGroup createReadOnlyLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createPaddedLayout(parentView, true);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		TextView dataTextView = new TextView(parentView.getContext());
		dataTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		dataTextView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		dataTextView.setLayoutParams(layoutParams);
		layout.addView(labelTextView);
		layout.addView(dataTextView);
		this.readOnlyView = dataTextView;
		return layout;
	}

	@Override
	public void setValue(Object object) {
		String value = (String) object;
		if (isReadOnly()) {
			readOnlyView.setText(value);
		} else {
			// Example: with options [placeholder, Red, Blue], setValue("Green") finds no match,
			// inserts Green at 1 giving [placeholder, Green, Red, Blue], and selects it; a null
			// value that is not found leaves the selection unchanged.
			int index = options.indexOf(value);
			if (-1 != index) {
				spinner.setSelection(index);
			} else if (value != null) {
				options.add(1, value);
				((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
				spinner.setSelection(1);
			}
		}
	}

	@Override
	public String getValue() {
		if (isReadOnly()) {
			return readOnlyView.getText().toString();
		} else {
			// Position 0 is the placeholder and yields null, while the read-only branch returns
			// the shown text as a string, never null.
			return 0 == spinner.getSelectedItemPosition() ? null : (String) spinner.getSelectedItem();
		}
	}
}
