package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.NavigationItem;

/**
 * Application navigation adapter.
 * 
 */
public class NavigationAdapter extends BaseListAdapter {
	/**
	 * The caller's list, read by position in bindData and isEnabled. A row is bound from whatever
	 * the list holds when that row is drawn.
	 */
	private final List items;
	private final int layoutResId;

	/**
	 * Constructor with context and list of items to be displayed.
	 * 
	 * @param context the current context
	 * @param layoutResId the layout resource id
	 * @param items the navigation items
	 */
	public NavigationAdapter(Context context, int layoutResId, List items) {
		super(context, layoutResId, items);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means no row can be reused. Only then is a row inflated, a holder
		// created and its views looked up. A reused row gets its holder back from the view tag.
		final boolean firstTime = convertView == null;

		if (firstTime) {
			// getContext() must be an Activity, or this cast throws ClassCastException.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResId, parent, false);
		}

		NavigationViewHolder holder = null;

		if (firstTime) {
			holder = new NavigationViewHolder();
		} else {
			holder = (NavigationViewHolder) convertView.getTag();
		}

		if (firstTime) {
			bindViews(convertView, position, holder);
		}

		// Runs for new and reused rows alike, so everything bindData sets must be set again on
		// every bind.
		bindData(convertView, position, holder);

		return convertView;
	}

	/**
	 * Looks up the row's child views and stores them in the holder.
	 */
	protected void bindViews(View view, int position, NavigationViewHolder holder) {
		holder.iconView = (ImageView) view.findViewById(R.id.imgNavItemIcon);
		holder.headerTitle = ((TextView) view.findViewById(R.id.txtNavHeaderTitle));
		holder.itemLabel = ((TextView) view.findViewById(R.id.txtNavItemLabel));
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.navHeaderLayout);
		holder.itemLayout = (LinearLayout) view.findViewById(R.id.navItemLayout);

		view.setTag(holder);
	}

	/**
	 * Fills the row with the item at the given position, either as a header or as a regular item.
	 */
	protected void bindData(View view, int position, NavigationViewHolder holder) {
		NavigationItem item = (NavigationItem) items.get(position);

		// Only TITLE and ITEM are handled. Any other type changes nothing, so a reused row keeps
		// what it last showed.
		switch (item.getType()) {
			case TITLE:
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);

				// If both are set, the literal title wins because it is applied second. If neither
				// is set, the header keeps its previous text.
				if (item.getTitleResId() != null) {
					holder.headerTitle.setText(view.getResources().getString(item.getTitleResId()));
				}

				if (item.getTitle() != null) {
					holder.headerTitle.setText(item.getTitle());
				}

				break;
			case ITEM:
				holder.headerLayout.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);

				if (item.getIconResId() != null) {
					holder.iconView.setImageDrawable(view.getResources().getDrawable(item.getIconResId()));
				}

				if (item.getLabelResId() != null) {
					holder.itemLabel.setText(view.getResources().getString(item.getLabelResId()));
					
					// The label color is set only when a label is set. Disabled items get opaque
					// grey and enabled ones the light-theme primary text color.
					if (!item.isEnabled()) {
						holder.itemLabel.setTextColor(Color.GRAY);
					} else {
						holder.itemLabel.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_light));
					}
				}

				break;
		}
	}

	/**
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// A row is clickable exactly when its item reports isEnabled. Header rows follow the same
		// rule.
		return ((NavigationItem) items.get(position)).isEnabled();
	}

}
