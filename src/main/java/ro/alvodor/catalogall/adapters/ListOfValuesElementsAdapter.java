package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.extra.ListSortDirection;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;

/**
 * The adapter for editing a list of string values.
 *
 */
public class ListOfValuesElementsAdapter extends BaseListAdapter {
	private final int layoutResId;
	/**
	 * The caller's list of Strings, changed in place by delete, edit and sort.
	 */
	final List items;
	/**
	 * Inflates and shows the edit dialog, shows its toasts and drives the soft keyboard.
	 */
	final Activity activity;	
	final ActionCallback changeListener;	

	private static final String TAG = ListOfValuesElementsAdapter.class.getName();
	
	/**
	 * Constructor with context and list of items to be displayed.
	 * 
	 * @param context the current context
	 * @param activity the activity used for dialogs
	 * @param layoutResId the layout resource id
	 * @param items the values
	 * @param changeListener the listener for value changes
	 */
	public ListOfValuesElementsAdapter(Context context, Activity activity, int layoutResId, List items, ActionCallback changeListener) {
		super(context, layoutResId, items);
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.items = items;		
		this.changeListener = changeListener;		
	}

	/**
	 * Opens the clicked value for editing.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		editItem(position);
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

		ListOfValuesElementViewHolder holder = null;

		if (firstTime) {
			holder = new ListOfValuesElementViewHolder();
		} else {
			holder = (ListOfValuesElementViewHolder) convertView.getTag();
		}

		if (firstTime) {
			bindViews(convertView, position, holder);
		}

		bindData(convertView, position, holder);

		return convertView;
	}

	/**
	 * Looks up the row's child views, attaches the menu listener and stores the views in the holder.
	 */
	protected void bindViews(View view, final int position, final ListOfValuesElementViewHolder holder) {
		holder.labelView = (TextView) view.findViewById(R.id.lblItem);

		holder.menuButton = (ImageView) view.findViewById(R.id.imgItemMenu);
		holder.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// recycled rows are rebound, so use the currently bound position
				showItemMenu(holder.position, view);
			}
		});

		view.setTag(holder);
	}

	/**
	 * Fills the row with the value at the given position.
	 */
	protected void bindData(View view, int position, ListOfValuesElementViewHolder holder) {
		// Every item must be a String, or this cast throws ClassCastException.
		final String item = (String) items.get(position);
		holder.position = position;
		holder.labelView.setText(item);
	}
	

	/**
	 * @param position
	 */
	final void showItemMenu(final int position, final View view) {
		PopupMenu popup = new PopupMenu(getContext(), view);
		popup.getMenuInflater().inflate(R.menu.generic_list_item_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = false;

				switch (item.getItemId()) {

					case R.id.action_edit_item:
						editItem(position);
						result = true;
						break;
					case R.id.action_delete_item:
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
	 * Initiates edit mode for an existing element.
	 * 
	 * @param position position of the element.
	 */
	private void editItem(int position) {
		String item = (String) items.get(position);

		// The value is passed instead of the index, and null would mean add mode in
		// showEditDialog. So a null entry is only logged.
		if (item != null) {
			showEditDialog(item);
		} else {
			Log.d(TAG, "Cannot find item to edit.");
		}
	}

	/**
	 * Deletes an element from the list
	 * 
	 * @param position position of the element to be deleted
	 */
	final void deleteItem(final int position) {
		// Removed at once, with no confirmation and nothing stored. The change listener is told
		// afterwards.
		items.remove(position);
		notifyDataSetChanged();

		// notify modification
		if (this.changeListener != null) {
			this.changeListener.onFinish();
		}
	}

	/**
	 * Show element add/edit dialog.
	 * 
	 * @param originalValue the element to be edited. Optional, if null a new element is added.
	 */
	public void showEditDialog(final String originalValue) {
		// Null means add mode. The title and content text switch, and nothing is removed on save.
		final boolean create = originalValue == null;
		
		// inflate dialog layout
		View layout = this.activity.getLayoutInflater().inflate(R.layout.dialog_listofvalues_edit_element, null);
		final EditText text = (EditText) layout.findViewById(R.id.txtElement);

		// if value set on the text box
		if (originalValue != null) {
			text.setText(originalValue);
			text.setSelection(text.getText().length()); // move cursor to right end
		}

		DialogHelper.showDialog(
				activity,
				activity.getString(create ? R.string.dialog_listofvalues_add_element_title : R.string.dialog_listofvalues_edit_element_title),
				activity.getString(create ? R.string.dialog_listofvalues_add_element_content : R.string.dialog_listofvalues_edit_element_content),
				Optional.<DialogInterface.OnShowListener> of(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						KeyboardUtils.showSoftKeyboard(activity, text);
					}

				}), Optional.<DialogClickListener> of(new DialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						// Input is trimmed. Empty input shows a toast and leaves the dialog open.
						String element = text.getText().toString().trim();

						if (element.length() != 0) {
							boolean duplicateFound = false;

							// A value equal to another entry is rejected and the dialog stays
							// open. Keeping the original text while editing passes. For example,
							// editing "a" in [a, b] to "b" is rejected, while saving "a" unchanged
							// passes.
							for (Object existingElement : items) {
								if (((String) existingElement).equals(element) &&
										(!element.equals(originalValue))) // skip check for same string when editing
								{
									Toast.makeText(activity, activity.getString(R.string.listOfValues_duplicate_element), Toast.LENGTH_LONG).show();
									duplicateFound = true;
									break;
								}
							}

							if (!duplicateFound) {

								// Removes the first entry equal to the original, then appends the
								// new value, so an edited value moves to the end. For example,
								// editing "a" in [a, b, c] to "x" gives [b, c, x].
								if (originalValue != null) {
									// remove existing
									items.remove(originalValue);
								}

								items.add(element);
								
								// Saving calls onStart, while deleteItem calls onFinish.
								if (changeListener != null) {
									changeListener.onStart();
								}
								
								notifyDataSetChanged();

								KeyboardUtils.hideKeyboard(activity);
								// The dialog closes only after a value is saved.
								dialog.dismiss();
							}
						} else {
							Toast.makeText(activity, activity.getString(R.string.listOfValues_element_required), Toast.LENGTH_LONG).show();
						}

					}

				}), Optional.<DialogClickListener> of(new DialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						KeyboardUtils.hideKeyboard(activity);
						dialog.dismiss();
					}
				}), Optional.<View> of(layout)

		);

	}

	
	/**
	 * Sorts the values.
	 * 
	 * @param direction the direction of the sorting
	 */
	public void sort(ListSortDirection direction) {
		// Natural String order compares character codes, so "B" sorts before "a". Any other
		// direction, including null, keeps the order but still notifies.
		if (ListSortDirection.ASCENDING == direction) {
			// sort direct order
			Collections.sort(items);
		} else if (ListSortDirection.DESCENDING == direction) {
			// sort reverse order
			Collections.sort(items, Collections.reverseOrder());
		}
		
		notifyDataSetChanged();
	}
}
