/*
 * Shows a one-line text property as a label with an input box beside it or, when read-only, a
 * label with centred text beside it. attachView builds one of the two rows and stores its text
 * view. setValue and getValue then read or write that view, choosing it by isReadOnly, so
 * attachView must come first.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

public class SingleLineTextField extends BaseDynamicField {
	/**
	 * Only one of editText and readOnlyView is set, matching the layout attachView built.
	 */
	private EditText	editText;
	private TextView	readOnlyView;

	/**
	 * Constructor
	 * 
	 * @param propertyField
	 *            field
	 * @param context
	 *            context
	 */
	public SingleLineTextField(PropertyField propertyField, Context context) {
		super(context);
		setProperty(propertyField);
	}

	@Override
	public void attachView(ViewGroup parentView) {
		parentView.addView(isReadOnly() ? createReadOnlyLayout(parentView) : createEditableLayout(parentView));
	}

	private ViewGroup createEditableLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createLayout(parentView);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		EditText editTextView = new EditText(parentView.getContext());
		// The id is TAG_KEY plus five times the property's index, so editable fields for
		// properties with different indexes get different ids; the read-only view gets no id.
		editTextView.setId(TAG_KEY + getProperty().getIndex() * 5);
		editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		// Zero width with weight 1 makes the box take all the width the label leaves in the row;
		// the read-only text uses the same trick.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		editTextView.setLayoutParams(layoutParams);
		layout.addView(labelTextView);
		layout.addView(editTextView);
		this.editText = editTextView;
		return layout;
	}

	private ViewGroup createReadOnlyLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createPaddedLayout(parentView, true);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		TextView dataTextView = new TextView(parentView.getContext());
		dataTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		dataTextView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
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
			editText.setText(value);
		}
	}

	@Override
	public String getValue() {
		if (isReadOnly()) {
			return readOnlyView.getText().toString();
		} else {
			// Both branches return the shown text, so an empty field yields an empty string.
			return editText.getText().toString();
		}
	}
}
