package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view holder for generic list items.
 * 
 */
public class ListOfValuesElementViewHolder {
	/**
	 * Views of one row, kept as that row's tag by bindViews.
	 */
	TextView labelView;
	ImageView menuButton;
	int position;

	protected ListOfValuesElementViewHolder() {
		// NOOP
	}
}
