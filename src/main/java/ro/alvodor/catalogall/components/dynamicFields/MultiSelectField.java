/*
 * Lets the user pick several entries from a list of values stored in the catalog database. The
 * constructor copies the entries of the property's list into options. attachView builds a label
 * and, when editable, a button; refreshLabel writes the current selection into that label. The
 * button opens a multi-choice dialog that pre-checks each option equal to an entry in selected.
 * The dialog's callback then replaces selected and refreshes the label.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.components.dialogs.MultiChoiceDialogFragment;
import ro.alvodor.catalogall.components.dialogs.SelectionCallback;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;

public class MultiSelectField extends BaseDynamicField {

	/**
	 * Shows both the property label and the current selection; refreshLabel rewrites it after each
	 * change.
	 */
	private TextView labelView;

	/**
	 * Choices offered in the dialog, in the order the list of values stores them.
	 */
	private List options;

	/**
	 * Current selection, held by reference. setSelected turns null into an empty list, so
	 * refreshLabel can loop over it.
	 */
	List selected;

    @Override
    public void setValue(Object value) {
        // The value is cast to List and kept without copying; null becomes an empty list.
        setSelected((List)value);
    }

    @Override
    public Object getValue() {
        return getSelected();
    }

    public MultiSelectField(PropertyField property, Context context) {
        super(context);
        setProperty(property);

        // options stays empty when the property names no list of values, so the dialog shows no
        // items.
        options = new ArrayList();
        if (property.getListOfValues() != null) {
            // The DAO is looked up by the reference key given below and is used only here, to read
            // the entries once at construction.
            ListOfValuesDao lovDao = (ListOfValuesDao)Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");
            ListOfValues lovRec = (ListOfValues) lovDao.findById(property.getListOfValues());
            // An unknown list id leaves options empty, so the dialog shows no items.
            if (lovRec != null) {
                // Entries are copied one by one into options, so the dialog works from this
                // snapshot taken at construction.
                for (int i = 0, n = lovRec.getElements().size(); i < n; i++) {
                    options.add(lovRec.getElements().get(i));
                }
            }
        }
    }

	/**
	 * Adds this view to the specified parent.
	 */
	@Override
	public void attachView(ViewGroup parent) {
        // When isReadOnly() is true, only the label is built, with no button. Both layouts create
        // labelView, which refreshLabel needs, so this must run before setValue.
        ViewGroup layout = isReadOnly() ? buildReadOnlyLayout(parent) : buildEditableLayout(parent);
        parent.addView(layout);
	}

	//region Builder

	private ViewGroup buildEditableLayout(ViewGroup parent) {
		LinearLayout layout = FormFields.createLayout(parent);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		labelView = FormFields.createLabelView(parent, getProperty(), true, false);
		((LinearLayout.LayoutParams) labelView.getLayoutParams()).weight = 1;
		((LinearLayout.LayoutParams) labelView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		ImageButton button = new ImageButton(parent.getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageDrawable(parent.getResources().getDrawable(R.drawable.listofvalues_dg_en_abi));
		// The button appears only in the editable layout; the read-only layout offers no way to
		// change the selection.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectionDialog(v);
			}
		});

		layout.addView(labelView);
		layout.addView(button);
		return layout;
	}

	private ViewGroup buildReadOnlyLayout(ViewGroup parent) {
		LinearLayout layout = FormFields.createPaddedLayout(parent, true);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		labelView = FormFields.createLabelView(parent, getProperty(), false, false);
		layout.addView(labelView);
		return layout;
	}

	//endregion

	public void setSelected(List selected) {
        if (selected == null) {
		    this.selected = new ArrayList();
        } else {
            this.selected = selected;
        }

        refreshLabel();
	}

	public List getSelected() {
		return selected;
	}

	final void refreshLabel() {
		// Example: if the formatted label is L and selected is [Red, Blue], the text becomes "L
		// Red, Blue"; an empty selection leaves just L.
		String text = String.format(labelView.getResources().getString(R.string.dynamic_label_format), getProperty().getLabel());
		int count = 0;
		for (Object itm : selected) {
			if (count == 0) {
				text += " " + itm;
			} else {
				text += ", " + itm;
			}
			count++;
		}

		labelView.setText(text);
	}

	private void showSelectionDialog(View view) {
		// The two arrays run in parallel and follow the order of options, so items[i] and
		// selection[i] describe the same entry.
		CharSequence[] items = new CharSequence[options.size()];
		boolean[] selection = new boolean[options.size()];

		for (int i = 0, n = options.size(); i < n; i++) {
			items[i] = (CharSequence) options.get(i);
			selection[i] = false;
			if (selected != null) {
				for (Object itm : selected) {
					// An option is checked when a selected entry equals it; for example "Red"
					// matches option "Red" but not "red".
					if (((CharSequence) itm).equals(items[i])) {
						selection[i] = true;
						break;
					}
				}
			}
		}

		MultiChoiceDialogFragment mcdf = MultiChoiceDialogFragment.newInstance(new SelectionCallback() {
			@Override
			public void onItemsSelected(List items) {
				// The list returned by the dialog replaces selected entirely.
				selected = items;
				refreshLabel();
			}
		}, getProperty().getLabel(), items, selection);

		// The dialog is shown through the application's current activity, not through this view's
		// context.
		mcdf.show(Application.currentActivity.getFragmentManager(), "multiSelectDialog");
	}
}
