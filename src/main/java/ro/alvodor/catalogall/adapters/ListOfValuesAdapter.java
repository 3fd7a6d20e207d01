/*
 * Shows lists of values in a list, each row with a fixed icon, the list name and a popup menu for
 * edit and delete. When no row is recycled, getView inflates one and wires it once through
 * initViewHolder. bindViewHolder then fills the row on every call and records the bound position
 * that the menu button reads. A row click and the menu's edit action both go to editItem, which
 * looks the entry up through the DAO and navigates to the edit fragment. The delete action asks
 * for confirmation first, and the DAO is looked up from Application.catalogDatabase on each edit
 * or delete.
 */
package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.fragments.ListOfValuesEditFragment;

public class ListOfValuesAdapter extends BaseListAdapter {

    final static String TAG = ListOfValuesAdapter.class.getName();

	private final int layoutResId;
	/**
	 * The list handed to the base adapter; confirmDeleteItem removes entries from it directly.
	 */
	final List items;
	/**
	 * May be null; notified only after a successful delete.
	 */
	final ActionCallback listener;

	public ListOfValuesAdapter(Context context, int layoutResId, List items, ActionCallback listener) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * A row click goes straight to editing; parent, clickedView and id are ignored.
	 */
	public void onListItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		editItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ListOfValuesViewHolder viewHolder;

        boolean initRequired = false;
		if (convertView == null) {
            initRequired = true;
		}

		if (initRequired) {
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(this.layoutResId, parent, false);
            viewHolder = new ListOfValuesViewHolder();
		} else {
			viewHolder = (ListOfValuesViewHolder) convertView.getTag();
		}

        if (initRequired) {
            initViewHolder(convertView, position, viewHolder);
        }

        bindViewHolder(convertView, position, viewHolder);

		return convertView;
	}

    /**
     * The menu listener is set once per inflated row and reads the holder's position at click
     * time, which bindViewHolder keeps current as the row is reused.
     */
    protected void initViewHolder(final View view, final int position, final ListOfValuesViewHolder viewHolder) {
        viewHolder.header = (LinearLayout)view.findViewById(R.id.itemHeader);
        viewHolder.icon = (ImageView) view.findViewById(R.id.imgListOfValuesIcon);
        viewHolder.title = (TextView) view.findViewById(R.id.lblTitle);
        viewHolder.menuButton = (ImageView) view.findViewById(R.id.imgItemMenu);
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recycled rows are rebound, so use the currently bound position
                showItemMenu(viewHolder.position, v);
            }
        });

        // The tag lets getView get this holder back when the row is recycled.
        view.setTag(viewHolder);
    }

    /**
     * The icon is the same drawable for every row and is set again on each bind; only the title
     * comes from the entry.
     */
    protected void bindViewHolder(final View view, final int position, final ListOfValuesViewHolder viewHolder) {
        final ListOfValues listOfValues = (ListOfValues) items.get(position);
        viewHolder.position = position;

        Drawable iconDrawable = view.getResources().getDrawable(R.drawable.listofvalues_dg_en_abi);
        viewHolder.icon.setImageDrawable(iconDrawable);
        viewHolder.title.setText(listOfValues.getListName());
    }

    /**
     * Both actions use the position bound when the menu opened; unknown menu ids return false, so
     * the click stays unhandled.
     */
    final void showItemMenu(final int position, View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.listofvalues_list_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;

                switch (item.getItemId()) {
                    case R.id.action_edit_listOfValues:
                        editItem(position);
                        result = true;
                        break;
                    case R.id.action_delete_listOfValues:
                        confirmDeleteItem(position);
                        result = true;
                        break;
                }

                return result;
            }
        });
        popupMenu.show();
    }

	/**
	 * Looks the entry up by id through the DAO and passes that result, not the list's instance, to
	 * the edit fragment; if nothing is found, only a debug message is logged.
	 */
	final void editItem(int position) {
		ListOfValues listOfValues = (ListOfValues) ((ListOfValuesDao)Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE")).findById(((ListOfValues) items.get(position)).getId());
		if (listOfValues != null) {
			ListOfValuesEditFragment editFragment = ListOfValuesEditFragment.newInstance(
					getContext().getString(R.string.action_edit_listOfValues), listOfValues);
			Application.navigationController.showFragment(editFragment, true);
		} else {
			Log.d(TAG, "Cannot find list of values to edit.");
		}
	}

    /**
     * The prompt shows getListName(), but deletion uses getId(). The list entry is removed, the
     * view refreshed and the listener notified only after the DAO delete succeeds. On
     * PersistenceException the list stays unchanged and an error dialog shows the message.
     */
    final void confirmDeleteItem(final int position) {
        final ListOfValues listOfValues = (ListOfValues) items.get(position);
		final ListOfValuesDao listOfValuesDao = (ListOfValuesDao)Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");

    	DialogHelper.showConfirmDialog(getContext(), 
                String.format(getContext().getString(R.string.dialog_confirm_listOfValues_delete), listOfValues.getListName()),
    			Optional.<DialogInterface.OnShowListener>absent(),
    			Optional.<DialogClickListener>of(new DialogClickListener() {
					
					@Override
					public void onClick(Dialog dialogRef, View view) {
						// The prompt is dismissed before the delete, so an error shows as its own
						// dialog.
						dialogRef.dismiss();						
		    			try {
							listOfValuesDao.delete(listOfValues.getId());
							// Removes by the index captured when the menu opened, so the list
							// order must not change while the prompt is open.
							items.remove(position);
							notifyDataSetChanged();
							if (listener != null) {
								listener.onFinish();
							} 					
						} catch (PersistenceException e) {
							Log.e(TAG, "Cannot delete list of values: " + e.getMessage(), e);
							DialogHelper.showErrorDialog(getContext(), String.format(getContext().getString(R.string.dialog_error_database_generic), e.getMessage()));
						}
					}
				}),
    			Optional.<DialogClickListener>absent()
    		);
    }
}
