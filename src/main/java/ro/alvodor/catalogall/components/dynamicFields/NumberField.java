/*
 * Edits a numeric value that is held as a string. When editable, the row has a label and a text
 * box with a number keyboard; when read-only, it has the label and a plain text view. setValue and
 * getValue pass strings through setText and getText, which use the view that attachView built,
 * chosen by the same isReadOnly() test.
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

/**
 * Single-line field. It shows a TextView when isReadOnly() is true, otherwise an EditText.
 */
public class NumberField extends BaseDynamicField {

    /**
     * Set only by the editable builder; the methods read it only when isReadOnly() is false.
     */
    private EditText editText;
    /**
     * Set only by the read-only builder; the methods read it only when isReadOnly() is true.
     */
    private TextView readOnlyView;

    @Override
    public void setValue(Object value) {
        // The value is cast to String and shown as it is, with no number parsing or formatting.
        setText((String)value);
    }

    @Override
    public Object getValue() {
        return getText();
    }

    public NumberField(PropertyField property, Context context) {
        super(context);
        setProperty(property);
    }

    /**
     * Adds this view to the specified parent.
     */
    @Override
    public void attachView(ViewGroup parent) {
        // The same isReadOnly() test picks the view in setText and getText. They use whichever
        // view was built, so attachView must run first.
        ViewGroup layout = isReadOnly() ? buildReadOnlyLayout(parent) : buildEditableLayout(parent);
        parent.addView(layout);
    }

    //region Builder

    private ViewGroup buildEditableLayout(ViewGroup parent) {
        LinearLayout layout = FormFields.createLayout(parent);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = FormFields.createLabel(parent, getProperty(), false);

        EditText textBox = new EditText(parent.getContext());
        // Width 0 with weight 1 lets the text box take all the row width left over after the
        // label.
        LinearLayout.LayoutParams textBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textBoxParams.weight = 1;
        textBox.setLayoutParams(textBoxParams);
        // The signed and decimal flags allow entries such as -3.5; getText still returns the raw
        // text.
        textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        layout.addView(label);
        layout.addView(textBox);

        this.editText = textBox;

        return layout;
    }

    private ViewGroup buildReadOnlyLayout(ViewGroup parent) {
        LinearLayout layout = FormFields.createPaddedLayout(parent, true);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = FormFields.createLabel(parent, getProperty(), false);

        TextView textView = new TextView(parent.getContext());
        // In the read-only row, the value is centred in whatever width its weight gives it beside
        // the label.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.weight = 1;
        textView.setLayoutParams(textViewParams);

        layout.addView(label);
        layout.addView(textView);

        this.readOnlyView = textView;
        return layout;
    }

    //endregion

    public void setText(String text) {
        if (isReadOnly()) {
            readOnlyView.setText(text);
        } else {
            editText.setText(text);
        }
    }

    public String getText() {
        // Reads the view chosen by the same isReadOnly() test as setText. An empty field returns
        // "".
        return isReadOnly() ? readOnlyView.getText().toString() : editText.getText().toString();
    }
}
