/*
 * Shows a free-text property over several lines, either as an editable three-line text box under
 * its label or, when read-only, as indented text under the label. attachView picks the layout from
 * isReadOnly and stores the text view it creates, so it must run before setValue or getValue,
 * which use the same read-only check to choose which view to touch.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

/**
 * Multiline text field view
 */
public class MultiLineTextField extends BaseDynamicField {
	/**
	 * Set only by the editable layout and null in read-only form; readOnlyView is the reverse.
	 */
	private EditText	textArea;
	private TextView	readOnlyView;

	/**
	 * Constructor
	 * 
	 * @param propertyField
	 *            field
	 * @param context
	 *            context
	 */
	public MultiLineTextField(PropertyField propertyField, Context context) {
		super(context);
		setProperty(propertyField);
	}

	@Override
	public void attachView(ViewGroup parentView) {
		parentView.addView(isReadOnly() ? createReadOnlyLayout(parentView) : createEditableLayout(parentView));
	}

	private ViewGroup createEditableLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createLayout(parentView);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		EditText editTextView = new EditText(parentView.getContext());
		// The multi-line flag lets Enter insert line breaks, and setLines(3) fixes the box height
		// at three lines whatever the text length.
		editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editTextView.setLines(3);
		editTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(labelTextView);
		layout.addView(editTextView);
		this.textArea = editTextView;
		return layout;
	}

	private ViewGroup createReadOnlyLayout(ViewGroup parentView) {
		LinearLayout layout = FormFields.createPaddedLayout(parentView, true);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView labelTextView = FormFields.createLabel(parentView, getProperty(), false);
		TextView dataTextView = new TextView(parentView.getContext());
		dataTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The indent comes from a dimension resource read through the current activity, and the
		// int cast truncates it to whole pixels.
		dataTextView.setPadding((int)Application.currentActivity.getResources().getDimension(R.dimen.dyna_field_readonly_start_padding), 0, 0, 0);
		dataTextView.setGravity(Gravity.START);
		dataTextView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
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
			textArea.setText(value);
		}
	}

	@Override
	public String getValue() {
		if (isReadOnly()) {
			// Both branches return the shown text, so a field never given a value comes back as an
			// empty string rather than null.
			return readOnlyView.getText().toString();
		} else {
			return textArea.getText().toString();
		}
	}
}
