package ro.alvodor.catalogall.components.dynamicFields.tools;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dialogs.ImageDialogFragment;

/**
 * Static helpers that build form rows and labels and open the image dialog for an attachment.
 */
public class FormFields {
    /// <summary>
    /// Parametrii impliciti care ocupa intreaga latime - Height="wrap_content" Width="match_parent"
    /// </summary>
    public static final LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /// <summary>
    /// Parametrii impliciti pentru linile controalelor (Height="wrap_content", Width="wrap_content")
    /// </summary>
    public static final LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Dimensiunile ecranului (punctele din coltul dreapta-jos)
     */
    private static final Point screenSize;
    /**
     * Metrici despre densitate in pixeli
     */
    private static final DisplayMetrics displayMetrics;

    static {
        // Runs once, when the class is first used, and Application.currentActivity must already be
        // set by then. The sizes stay those of that activity's display.
        screenSize = new Point();
        displayMetrics = new DisplayMetrics();

        Activity activity = Application.currentActivity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        display.getMetrics(displayMetrics);
    }

    /**
     * Creaza un LinearLayout cu Width="match_parent" Height="wrap_content"
     *
     * @param container Controlul care va contine layout-ul
     */
    public static LinearLayout createLayout(ViewGroup container) {
        return createPaddedLayout(container, false);
    }

    /**
     * Creaza un LinearLayout cu Width="match_parent" Height="wrap_content" si padding-ul in functie de parametru
     *
     * @param container          Controlul care va contine layout-ul
     * @param addPadding Daca este true se adauga padding. Spatiul e de R.dimen.form_fields_spacing
     */
    public static LinearLayout createPaddedLayout(ViewGroup container, boolean addPadding) {
        // With addPadding false, the layout has no padding.
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setLayoutParams(fullWidthParams);

        if (addPadding) {
            // getDimension returns a float, and the cast drops the fraction, so 12.75 becomes 12
            // pixels.
            int bottomPad = (int) container.getResources().getDimension(R.dimen.form_fields_spacing);
            layout.setPadding(0, 0, 0, bottomPad);
        }
        return layout;
    }

    /**
     * Creaza elementul label pentru un control in formular. Style-ul este @android:textAppearanceMedium
     *
     * @param field     Proprietatea cu eticheta
     * @param container Controlul care va contine elementul
     */
    public static TextView createLabel(ViewGroup container, PropertyField field, boolean expandLabel) {
        return createLabelView(container, field, expandLabel, true);
    }

    /**
     * Creaza elementul label pentru un control in formular. Style-ul este @android:textAppearanceMedium
     *
     * @param field     Proprietatea cu eticheta
     * @param container Controlul care va contine elementul
     */
    public static TextView createLabelView(ViewGroup container, PropertyField field, boolean expandLabel, boolean singleLine) {
        // Both branches give wrap_content in both directions. The expanded label gets its own
        // params object instead of the shared wrapContentParams.
        TextView lbl = new TextView(container.getContext());

        if (expandLabel) {
            lbl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            lbl.setLayoutParams(wrapContentParams);
        }
        lbl.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Medium);
        // The field label is the only argument passed to R.string.dynamic_label_format.
        lbl.setText(String.format(lbl.getResources().getString(R.string.dynamic_label_format), field.getLabel()));
        if (singleLine) {
            // A single line ends with an ellipsis when it is cut short.
            lbl.setSingleLine(true);
            lbl.setEllipsize(TextUtils.TruncateAt.END);
        }

        return lbl;
    }

    /**
     * attachment must be non-null for DATABASE and NEW. DATABASE passes the attachment's names,
     * while NEW passes the attachment itself.
     */
    public static void showImageDialog(ItemAttachment attachment, ImageFieldSource imageSource) {
        if (imageSource == ImageFieldSource.NONE) {
            return;
        }

        ImageDialogFragment displayDialog = null;
        if (imageSource == ImageFieldSource.DATABASE) {
            displayDialog = ImageDialogFragment.newInstance(attachment.getName(), attachment.getAttachmentName());

        } else if (imageSource == ImageFieldSource.NEW) {
            displayDialog = ImageDialogFragment.newInstanceFromEntity(attachment);
        }

        if (displayDialog != null) {
            // The dialog goes on the current activity's fragment manager, under the tag
            // "imageDisplayDialog".
            displayDialog.show(Application.currentActivity.getFragmentManager(), "imageDisplayDialog");
        }
    }
}
