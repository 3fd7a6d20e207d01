package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view holder for navigation list items.
 * 
 */
public class NavigationViewHolder {
	/**
	 * Views of one row, looked up once and kept as that row's tag.
	 */
	LinearLayout headerLayout;
	LinearLayout itemLayout;
	ImageView iconView;
	TextView headerTitle;
	TextView itemLabel;

	protected NavigationViewHolder() {
		// NOOP
	}

}
