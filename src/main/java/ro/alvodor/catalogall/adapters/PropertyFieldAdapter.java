package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.fragments.catalog.PropertyFieldEditFragment;
import ro.alvodor.catalogall.support.CollectionsTools;

/**
 * The adapter for editing list of property fields.
 * 
 */
public class PropertyFieldAdapter extends BaseListAdapter {
	private final int layoutResId;
	/**
	 * The caller's list. deleteItem, moveUp and moveDown change it in place.
	 */
	final List items;
	final ActionCallback changeListener;

	/**
	 * When true, rows show the up and down buttons and clicks do not open the editor. When false,
	 * rows show the item menu.
	 */
	private boolean reorderMode;

	final static String TAG = PropertyFieldAdapter.class.getName();

	/**
	 * Constructor with context and list of items to be displayed.
	 * 
	 * @param context the current context
	 * @param layoutResId the layout resource id
	 * @param items the property fields
	 * @param changeListener the listener for field changes
	 */
	public PropertyFieldAdapter(Context context, int layoutResId, List items, ActionCallback changeListener) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		this.items = items;
		this.changeListener = changeListener;
		this.reorderMode = false;
	}

	/**
	 * Opens the clicked field for editing, unless the list is in reorder mode.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!reorderMode) {
			editItem(position);
		}
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final boolean firstTime = convertView == null;

		if (firstTime) {
			// getContext() must be an Activity, or this cast throws ClassCastException.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(layoutResId, parent, false);
		}

		PropertyFieldViewHolder holder = null;

		if (firstTime) {
			holder = new PropertyFieldViewHolder();
		} else {
			holder = (PropertyFieldViewHolder) convertView.getTag();
		}

		if (firstTime) {
			bindViews(convertView, position, holder);
		}

		// Runs for new and reused rows alike, so button visibility is set on every path.
		bindData(convertView, position, holder);

		return convertView;
	}

	/**
	 * Looks up the row's child views, attaches the button listeners and stores the views in the holder.
	 */
	protected void bindViews(View view, final int position, final PropertyFieldViewHolder holder) {
		holder.itemHeader = (LinearLayout) view.findViewById(R.id.itemHeader);
		holder.fieldIcon = (ImageView) view.findViewById(R.id.imgPropertyFieldIcon);
		holder.titleView = (TextView) view.findViewById(R.id.lblTitle);

		// the listeners read the holder's position, as recycled rows show other items
		holder.moveUpButton = (ImageView) view.findViewById(R.id.imgPropertyFieldUp);
		holder.moveUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				moveUp(holder.position, view);
			}
		});

		holder.moveDownButton = (ImageView) view.findViewById(R.id.imgPropertyFieldDown);
		holder.moveDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				moveDown(holder.position, view);
			}
		});

		holder.menuButton = (ImageView) view.findViewById(R.id.imgItemMenu);
		holder.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showItemMenu(holder.position, view);
			}
		});

		view.setTag(holder);
	}

	/**
	 * Fills the row with the field at the given position and shows the buttons for the current mode.
	 */
	protected void bindData(View view, int position, PropertyFieldViewHolder holder) {
		final PropertyField field = (PropertyField) items.get(position);
		// Refreshed on every bind so the listeners attached once in bindViews act on the item the
		// row shows now.
		holder.position = position;

		if (reorderMode) {

			// hide up button if first item
			if (position == 0) {
				// Up is GONE on the first row but down is only INVISIBLE on the last. The last row
				// therefore keeps the space of the down button.
				holder.moveUpButton.setVisibility(View.GONE);
			} else {
				holder.moveUpButton.setVisibility(View.VISIBLE);
			}

			// hide down button if last item
			if (items.size() == position + 1) {
				holder.moveDownButton.setVisibility(View.INVISIBLE);
			} else {
				holder.moveDownButton.setVisibility(View.VISIBLE);
			}

			holder.menuButton.setVisibility(View.GONE);
		} else {
			holder.moveUpButton.setVisibility(View.GONE);
			holder.moveDownButton.setVisibility(View.GONE);
			holder.menuButton.setVisibility(View.VISIBLE);
		}
		// Every field gets the same icon.
		holder.fieldIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.dataproperty_text_dg_en_abi));
		holder.titleView.setText(field.getLabel());
	}

	/**
	 * @param position
	 */
	final void showItemMenu(final int position, final View view) {
		// Offers edit and delete for the field at position. Any other menu id returns false, so
		// the click is not consumed.
		PopupMenu popup = new PopupMenu(getContext(), view);
		popup.getMenuInflater().inflate(R.menu.data_property_list_item_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = false;

				switch (item.getItemId()) {

					case R.id.action_edit_propertyField:
						editItem(position);
						result = true;
						break;
					case R.id.action_delete_propertyField:
						deleteItem(position);
						result = true;
						break;
				}

				return result;
			}
		});

		popup.show();
	}

	/**
	 * @param position
	 */
	private void editItem(final int position) {
		// Reloads the field by id from the catalog database and edits the stored copy, passing the
		// list position along too. If the field is no longer stored, nothing opens and only a
		// debug line is logged.
		PropertyField storedField = null;
		final PropertyField field = (PropertyField) items.get(position);

		// get original property from catalog database
		PropertyFieldDao dao = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
		storedField = (PropertyField) dao.findById(field.getId());

		if (storedField != null) {
			PropertyFieldEditFragment fragment = PropertyFieldEditFragment.newInstance(getContext().getString(R.string.action_edit_propertyField), storedField
					.getId(), Integer.valueOf(position));
			Application.navigationController.showFragment(fragment, true);
		} else {
			Log.d(TAG, "Cannot find property field to edit for position: " + position);
		}

	}

	/**
	 * @param position
	 */
	final void deleteItem(final int position) {
		// Nothing changes until the user confirms.
		final PropertyField field = (PropertyField) items.get(position);
		final PropertyFieldDao dao = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");

		DialogHelper.showConfirmDialog(getContext(), String.format(getContext().getString(R.string.dialog_confirm_propertyField_delete),
				field.getLabel()), Optional.absent(), Optional.of(new DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();

				try {
					// delete property field
					dao.delete(field.getId());
					items.remove(position);

					notifyDataSetChanged();

					// notify modification
					if (changeListener != null) {
						changeListener.onFinish();
					}
				} catch (PersistenceException e) {
					Log.e(TAG, "Cannot delete property field: " + e.getMessage(), e);
					DialogHelper.showErrorDialog(getContext(), String.format(getContext().getString(R.string.dialog_error_database_generic), e
							.getMessage()));
				}
			}
		}), Optional.<DialogClickListener> absent());
	}

	/**
	 * @param position
	 * @param view
	 */
	final void moveUp(int position, View view) {
		// The up button is hidden on the first row, so position - 1 is never negative from the
		// button.
		CollectionsTools.swap(items, position, position - 1);
		notifyDataSetChanged();
	}

	/**
	 * @param position
	 * @param view
	 */
	final void moveDown(int position, View view) {
		// The down button is hidden on the last row, so position + 1 stays inside the list.
		CollectionsTools.swap(items, position, position + 1);
		notifyDataSetChanged();
	}

	/**
	 * Set reorder mode (move up and move down buttons) or default state (edit and delete menu).
	 */
	public void setReorderMode(boolean reorderMode) {
		// Rebinds only on a real change, because the mode decides which buttons every row shows.
		if (this.reorderMode != reorderMode) {
			// only if altered
			this.reorderMode = reorderMode;
			notifyDataSetChanged();
		}
	}
}
