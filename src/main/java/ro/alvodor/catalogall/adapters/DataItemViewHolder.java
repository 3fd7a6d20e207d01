/*
 * Holds one data item row's child views and the list position it is currently bound to.
 */
package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class DataItemViewHolder {

    int position;
    ImageView imageView;
    TextView primaryText;
    TextView secondaryText;
    ImageView menuButton;

    protected DataItemViewHolder() {}
}
