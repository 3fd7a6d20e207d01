package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view holder for property field list items.
 * 
 */
public class PropertyFieldViewHolder {
	LinearLayout itemHeader;
	ImageView fieldIcon;
	TextView titleView;

	ImageView moveUpButton;
	ImageView moveDownButton;
	ImageView menuButton;

	/**
	 * Position of the item now bound, read by this row's button listeners.
	 */
	int position;

	protected PropertyFieldViewHolder() {
		// NOOP
	}
}
