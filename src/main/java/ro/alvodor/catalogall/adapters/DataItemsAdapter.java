/*
 * Shows catalog data items in a list, each row with a thumbnail, a primary and a secondary text,
 * and a popup menu for edit and delete. getView inflates a row only when none is recycled and
 * wires its child views and menu once in initViewHolder. It then rebinds text, visibility and
 * thumbnail in bindViewHolder on every call. The primary and image field names come from the
 * stored DataConfig, read once in the constructor. Thumbnails come from the shared cache, or from
 * a ContentLoadingTask whose ThumbnailLoadingCallback reads this adapter's imageField. Edits and
 * deletes use the DAO looked up from Application.catalogDatabase, and a successful delete updates
 * the backing list and tells the ActionCallback.
 */
package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.components.dialogs.DataItemViewDialog;
import ro.alvodor.catalogall.fragments.catalog.DataItemsEditFragment;

public class DataItemsAdapter extends BaseListAdapter {

    final static String TAG = DataItemsAdapter.class.getName();

	private final int layoutResId;
	/**
	 * The same list handed to the base adapter; confirmDeleteItem removes entries from it
	 * directly, so it has to be mutable.
	 */
	final List items;
	/**
	 * May be null; it is only told, through onFinish, after a delete succeeds.
	 */
	final ActionCallback listener;
	/**
	 * Configured field names, or null when the DataConfig could not be read. A null imageField
	 * hides every thumbnail, and a null primaryField makes rows without a primary value show the
	 * not-found text.
	 */
	final String primaryField;
	final String imageField;

	public DataItemsAdapter(Context context, int layoutResId, List items, ActionCallback listener) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		this.items = items;
		this.listener = listener;

        // read configuration values
        String primaryfield = null;
        String imagefield = null;
        try {
            // findFirst with an empty argument array fetches the stored configuration; a
            // PersistenceException leaves both names null instead of failing adapter creation.
            DataConfig dataConfig = ((DataConfigStore)Application.catalogDatabase.getReference("DATACONFIG_REFERENCE")).findFirst(new String[0]);

            primaryfield = dataConfig.getPrimaryField();
            imagefield = dataConfig.getImageField();
        } catch (PersistenceException e) {
            Log.e(TAG, "Cannot identify image field for data fields");
        }

        this.primaryField = primaryfield;
        this.imageField = imagefield;
	}

	/**
	 * Opens the detail dialog for the row at position, passing only the item id; parent,
	 * clickedView and id are ignored.
	 */
	public void showItemDetails(AdapterView<?> parent, View clickedView, int position, long id) {
		DataItemViewDialog dialog = DataItemViewDialog.newInstance(((DataItem)items.get(position)).getId());
		dialog.show(Application.currentActivity.getFragmentManager(), "dataItemPresentationDialog");
	}

    public boolean hasPrimaryField() {
        return primaryField != null;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final DataItemViewHolder viewHolder;

        boolean initRequired = false;
		if (convertView == null) {
            initRequired = true;
		}

		if (initRequired) {
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(this.layoutResId, parent, false);
            viewHolder = new DataItemViewHolder();
		} else {
			viewHolder = (DataItemViewHolder) convertView.getTag();
		}

        if (initRequired) {
            initViewHolder(convertView, position, viewHolder);
        }

        bindViewHolder(convertView, position, viewHolder);

		return convertView;
	}

    /**
     * Runs once per inflated row. The menu listener reads viewHolder.position at click time rather
     * than the position parameter captured here. For example, a row created for position 0 and
     * later rebound to position 7 opens the menu for 7.
     */
    protected void initViewHolder(final View view, final int position, final DataItemViewHolder viewHolder) {
        viewHolder.imageView = (ImageView)view.findViewById(R.id.imgItemImage);
        viewHolder.primaryText = (TextView)view.findViewById(R.id.lblPrimary);
        viewHolder.secondaryText = (TextView)view.findViewById(R.id.lblSecondary);
        viewHolder.menuButton = (ImageView)view.findViewById(R.id.imgItemMenu);
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recycled rows are rebound, so use the currently bound position
                showItemMenu(viewHolder.position, v);
            }
        });

        // The tag is how getView finds this holder again when the row comes back as convertView.
        view.setTag(viewHolder);
    }

    /**
     * Each view state is set on both branches, so a recycled row keeps no text or visibility from
     * its previous item.
     */
    protected void bindViewHolder(final View view, final int position, final DataItemViewHolder viewHolder) {
        final DataItem dataItem = (DataItem) items.get(position);
        // Read by the menu button listener that initViewHolder set.
        viewHolder.position = position;
    	loadThumbnail(dataItem, viewHolder.imageView);

    	// An item without primary text shows the not-found message only when no primary field is
    	// configured; with a configured field, the row shows blank.
    	boolean primaryExists = dataItem.getPrimary() != null && !Strings.isNullOrEmpty(dataItem.getPrimary());
    	if (primaryExists) {
    		viewHolder.primaryText.setText(dataItem.getPrimary());
    	} else {
    		if (primaryField == null) {
                viewHolder.primaryText.setText(getContext().getString(R.string.dynamic_primary_notFound));
    		} else {
                viewHolder.primaryText.setText("");
    		}
    	}

    	boolean secondaryExists = dataItem.getSecondary() != null && !Strings.isNullOrEmpty(dataItem.getSecondary());
    	if (secondaryExists) {
            viewHolder.secondaryText.setVisibility(View.VISIBLE);
            viewHolder.secondaryText.setText(dataItem.getSecondary());
    	} else {
            // GONE, not INVISIBLE, so the missing secondary line takes no space in the row.
            viewHolder.secondaryText.setVisibility(View.GONE);
            viewHolder.secondaryText.setText("");
    	}

    	// Visibility follows the configuration only: loadThumbnail does nothing when imageField is
    	// null, so the view is hidden instead of left empty.
    	if (imageField != null) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
    	} else {
            viewHolder.imageView.setVisibility(View.GONE);
    	}
    }

    /**
     * The position is the one bound when the menu was opened and stays fixed for both actions.
     * Returning true marks the click as handled; any other menu id returns false.
     */
    private void showItemMenu(final int position, View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.data_item_list_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;

                switch (item.getItemId()) {
                    case R.id.action_edit_dataItem:
                        editItem(position);
                        result = true;
                        break;
                    case R.id.action_delete_dataItem:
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
     * Cached bitmaps are keyed by item name. On a miss, a ContentLoadingTask fetches the image,
     * and the callback sets it on this ImageView, if the view's tag still names the item, and
     * fills the cache, so later binds of the same item skip the load.
     */
    private void loadThumbnail(final DataItem dataItem, final ImageView imageView) {
    	// Without a configured image field, no tag is set, no cache lookup happens and no task
    	// starts.
    	if (imageField != null) {
    		// ThumbnailLoadingCallback compares this tag with the id it loaded, so a late result
    		// for an item this row no longer shows is dropped.
    		imageView.setTag(dataItem.getId());
    		Bitmap bitmapMaybe = (Bitmap)Application.cache.getCache().get(dataItem.getId());
    		if (bitmapMaybe != null) {
    			imageView.setImageBitmap(bitmapMaybe);
    		} else {
    			// A recycled row keeps no earlier item's picture while this one loads.
    			imageView.setImageDrawable(null);
    			ThumbnailLoadingCallback contentLoadingCallback = new ThumbnailLoadingCallback(this, imageView);
    			
    			Map<String, Serializable> callbackParams = new HashMap<String, Serializable>();
    			// The callback reads the item id back from this key in its load method.
    			callbackParams.put("sourceDataItemId", dataItem.getId());    			
    			
    			ContentLoadingTask task = new ContentLoadingTask((Activity)getContext(), contentLoadingCallback, true);
    			task.execute(callbackParams); // use default executor			
    		}
    	}
    }
    
    /**
     * Looks the item up again by id through the DAO and passes that result, not the list's
     * instance, to the edit fragment. If nothing is found, only a debug message is logged.
     */
    final void editItem(int position) {
		DataItem dataItem = (DataItem) ((DataItemDao)Application.catalogDatabase.getReference("DATAITEM_REFERENCE")).findById(((DataItem) items.get(position)).getId());
		if (dataItem != null) {
			DataItemsEditFragment editFragment = DataItemsEditFragment.newInstance(
					getContext().getString(R.string.action_edit_dataItem), dataItem);
			Application.navigationController.showFragment(editFragment, true);
		} else {
			Log.d(TAG, "Cannot find data item to edit.");
		}
    }

    /**
     * The item and the DAO are captured when the prompt opens. In the confirm listener the DAO
     * delete runs first. Only if it succeeds is the entry removed at position, the list refreshed
     * and onFinish called. On PersistenceException the list stays unchanged and an error dialog
     * shows the message.
     */
    final void confirmDeleteItem(final int position) {
        final DataItem dataItem = (DataItem) items.get(position);
		final DataItemDao dataItemDao = (DataItemDao)Application.catalogDatabase.getReference("DATAITEM_REFERENCE");

    	// A missing primary value still shows the prompt, with an empty name formatted into it.
    	String itemName = (dataItem.getPrimary()!=null && !Strings.isNullOrEmpty(dataItem.getPrimary())) ? dataItem.getPrimary() : "";
    	
    	DialogHelper.showConfirmDialog(getContext(), 
                String.format(getContext().getString(R.string.dialog_confirm_dataItem_delete), itemName),
    			Optional.<DialogInterface.OnShowListener>absent(),
    			Optional.<DialogClickListener>of(new DialogClickListener() {
					
					@Override
					public void onClick(Dialog dialogRef, View view) {
						// The prompt is dismissed before the delete, so any error appears as a
						// separate dialog.
						dialogRef.dismiss();						
		    			try {
							dataItemDao.delete(dataItem.getId());
							// Removes by the index captured when the menu opened, which relies on
							// the list order not changing while the prompt is open.
							items.remove(position);
							notifyDataSetChanged();
							if (listener != null) {
								listener.onFinish();
							} 					
						} catch (PersistenceException e) {
							Log.e(TAG, "Cannot delete data item: " + e.getMessage(), e);
							DialogHelper.showErrorDialog(getContext(), String.format(getContext().getString(R.string.dialog_error_database_generic), e.getMessage()));
						}
					}
				}),
    			Optional.<DialogClickListener>absent()
    		);
    }
}
