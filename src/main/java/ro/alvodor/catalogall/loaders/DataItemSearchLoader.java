/*
 * Searches all data items for a text and streams each match into a list view as it is found.
 * loadWithTask walks the store page by page and reports each match through the task, and
 * onProgress appends the reported items to the shared list and refreshes the adapter. notifyStart
 * clears that list first, so a new search starts empty. No results travel in the map loadWithTask
 * returns.
 */
package ro.alvodor.catalogall.loaders;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingListener;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;

public class DataItemSearchLoader extends ContentLoader {
	private final List items;
	private final ListView listView;

	private static final String TAG = DataItemSearchLoader.class.getName();

	public DataItemSearchLoader(List items, final ListView listView,
			Optional<ContentLoadingListener> listener) {
		super(listener);

		Preconditions.checkArgument(items != null);
		Preconditions.checkArgument(listView != null);

		this.items = items;
		this.listView = listView;
	}

	@Override
	public void notifyStart(final Activity activity) {
		super.notifyStart(activity);

		items.clear();
		((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onProgress(Object... newItems) {
		// Every reported object is cast to DataItem, so reporting anything else throws
		// ClassCastException.
		for (Object item : newItems)
			items.add((DataItem)item);

		((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map loadWithTask(Activity activity, Map params,
			final ContentLoadingTask task) {
		Map returnValue = new HashMap();

		String query = String.valueOf(params.get("PARAM_QUERY_STRING"));

		// An empty query returns at once with an empty map, before any database access.
		if (Strings.isNullOrEmpty(query))
			return Collections.emptyMap();

		// Lowercasing both sides makes matching case-insensitive: query "Lamp" becomes "lamp" and
		// matches a primary value "Desk Lamp" through "desk lamp".
		query = query.toLowerCase();

		try {
			DataItemDao dataItemDao = (DataItemDao) Application.catalogDatabase
					.getReference("DATAITEM_REFERENCE");
			// Paging here starts at 1 and reads 20 items per page, sorted ascending.
			int pageNo = 1;
			List<DataItem> dataItems = dataItemDao.findAllWithFields(
					Optional.of(new PageRequest(pageNo, 20,
							ResultsOrder.ASCENDING)), "secondary");
			// The walk ends at the first empty page, so it continues until the store runs out of
			// items.
			while (!dataItems.isEmpty()) {
				for (DataItem item : dataItems) {
					if (item.getPrimary() != null && item.getPrimary().toLowerCase().contains(query)) {
						task.reportProgress(item);
					}
					else if (item.getSecondary() != null && item.getSecondary().toLowerCase().contains(query)) {
						task.reportProgress(item);
					}
				}

				pageNo++;
				dataItems = dataItemDao.findAllWithFields(
						Optional.of(new PageRequest(pageNo, 20,
								ResultsOrder.ASCENDING)), "secondary");
			}
		} catch (PersistenceException e) {
			Log.e(TAG, "Cannot find property fields: " + e.getLocalizedMessage());
			returnValue = Collections.emptyMap();
		} catch (IllegalStateException ise) {
			Log.e(TAG, "Cannot find property fields: " + ise.getLocalizedMessage());
			returnValue = Collections.emptyMap();
		}

		// Success returns an empty HashMap; matches arrive only through reportProgress.
		return returnValue;
	}
}
