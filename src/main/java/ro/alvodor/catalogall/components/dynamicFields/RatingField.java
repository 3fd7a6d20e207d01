/*
 * Shows a property's value as a bar of five whole stars, while the value itself is stored as a
 * string. attachView builds a label with the bar centred beneath it, and the bar is disabled when
 * isReadOnly() is true. setRating parses the stored string into the bar, and getRating turns the
 * bar's float back into text.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.PropertyField;

public class RatingField extends BaseDynamicField {

    /**
     * Set by whichever builder ran; setRating and getRating read it, so attachView must come
     * first.
     */
    private RatingBar ratingBar;

    @Override
    public void setValue(Object value) {
        // The value is cast to String. Null or empty text leaves the bar unchanged.
        setRating((String) value);
    }

    @Override
    public Object getValue() {
        return getRating();
    }

    public RatingField(PropertyField property, Context context) {
        super(context);
        setProperty(property);
    }

    /**
     * Adds this view to the specified parent.
     */
    @Override
    public void attachView(ViewGroup parent) {
        // When isReadOnly() is true, the bar is built disabled. Both builders set ratingBar, which
        // setRating and getRating use.
        ViewGroup layout = isReadOnly() ? buildReadOnlyLayout(parent) : buildEditableLayout(parent);
        parent.addView(layout);
    }

    //region Builder

    private ViewGroup buildEditableLayout(ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(parent.getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(parent.getContext());
        // The id is the property index times 1000, so the bar's BELOW rule can find the label; for
        // example, index 3 gives id 3000.
        label.setId(getProperty().getIndex() * 1000);
        label.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
        label.setText(String.format(label.getResources().getString(R.string.dynamic_label_format), getProperty().getLabel()));
        RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        RatingBar ratingBar = new RatingBar(parent.getContext());
        // Five stars with a step of 1.0 keep the rating to whole numbers from 0 to 5.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0f);

        RelativeLayout.LayoutParams ratingBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Positions the bar under the label, centred across the full-width layout.
        ratingBarLayout.addRule(RelativeLayout.BELOW, label.getId());

        layout.addView(label, labelLayout);
        layout.addView(ratingBar, ratingBarLayout);

        this.ratingBar = ratingBar;
        return layout;
    }

    private ViewGroup buildReadOnlyLayout(ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(parent.getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView label = new TextView(parent.getContext());
        label.setId(getProperty().getIndex() * 1000);
        label.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
        label.setText(String.format(label.getResources().getString(R.string.dynamic_label_format), getProperty().getLabel()));

        RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        RatingBar ratingBar = new RatingBar(parent.getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0f);
        // A disabled bar still shows the stored rating but does not react to touch, which is the
        // only difference from the editable builder.
        ratingBar.setEnabled(false);

        RelativeLayout.LayoutParams ratingBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratingBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ratingBarLayout.addRule(RelativeLayout.BELOW, label.getId());

        layout.addView(label, labelLayout);
        layout.addView(ratingBar, ratingBarLayout);

        this.ratingBar = ratingBar;
        return layout;
    }

    //endregion

    public void setRating(String rating) {
        // For example, "4" sets four stars. Float.parseFloat throws NumberFormatException for text
        // that is not a number.
        if (!Strings.isNullOrEmpty(rating)) {
            ratingBar.setRating(Float.parseFloat(rating));
        }
    }

    public String getRating() {
        // Joining with "" uses the float's string form, so four stars give "4.0", not "4";
        // setRating reads either form back as the same value.
        return "" + ratingBar.getRating();
    }
}
