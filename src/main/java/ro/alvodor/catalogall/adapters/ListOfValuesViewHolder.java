/*
 * Holds one list-of-values row's child views and its currently bound list position.
 */
package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListOfValuesViewHolder {

    int position;
    LinearLayout header;
    ImageView icon;
    TextView title;
    ImageView menuButton;

    protected ListOfValuesViewHolder() {}
}
