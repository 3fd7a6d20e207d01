/*
 * Shows one page of data items in a list view, backed by a caller-supplied list that the list's
 * ArrayAdapter is expected to wrap. notifyStart empties that list, load fetches up to 20 items of
 * the requested page, and notifyFinished appends the fetched items and refreshes the adapter. The
 * list and the list view are shared with the caller, and the "dataItems" key links the map load
 * builds to what notifyFinished reads.
 */
package ro.alvodor.catalogall.loaders;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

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
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;

public class DataItemListLoader extends ContentLoader {
	/**
	 * Changed in place and never replaced, so an adapter holding this same list sees every change.
	 */
	private final List items;
	private final ListView listView;

	private static final String TAG = DataItemListLoader.class.getName();

	public DataItemListLoader(final List items, final ListView listView, Optional<ContentLoadingListener> listener) {
		super(listener);

		Preconditions.checkArgument(items != null);
		Preconditions.checkArgument(listView != null);

		this.items = items;
		this.listView = listView;
	}

	@Override
	public void notifyStart(final Activity activity) {
		super.notifyStart(activity);

		// Clearing here means a new load replaces the items shown instead of extending them; the
		// cast fails unless the list view has an ArrayAdapter.
		items.clear();
		((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map load(final Activity activity, final Map params) {
		Map returnValue = new HashMap();
		try {
			DataItemDao dataItemDao = (DataItemDao) Application.catalogDatabase
					.getReference("DATAITEM_REFERENCE");
			// The page defaults to 0 when no PARAM_QUERY_PAGE is given; a present value must be an
			// Integer or the cast throws.
			int pageNo = 0;
			if (params.containsKey("PARAM_QUERY_PAGE"))
				pageNo = (Integer) params.get("PARAM_QUERY_PAGE");

			List<DataItem> dataItems = dataItemDao.findAllWithFields(
					Optional.of(new PageRequest(pageNo, 20,
							ResultsOrder.ASCENDING)), "secondary");
			// An empty page leaves the map without "dataItems", which notifyFinished treats as
			// nothing to add.
			if (dataItems != null && !dataItems.isEmpty())
				returnValue.put("dataItems", dataItems);
		} catch (PersistenceException e) {
			Log.e(TAG, "Cannot find property fields: " + e.getLocalizedMessage());
			// On a failed lookup the result is an empty immutable map, so no items are added
			// later.
			returnValue = Collections.emptyMap();
		} catch (IllegalStateException ise) {
			Log.e(TAG, "Cannot find property fields: " + ise.getLocalizedMessage());
			returnValue = Collections.emptyMap();
		}

		return returnValue;
	}

	@Override
	public void notifyFinished(final Activity activity,
			final ContentLoadingResultStatus status, final Map returnValues) {
		switch (status) {
		case SUCCESS:
			if (returnValues.containsKey("dataItems")) {
				List<DataItem> dataItems = (List<DataItem>) returnValues
						.get("dataItems");
				this.items.addAll(dataItems);
				((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		// SUCCESS falls through to here, which only breaks, so the fall-through changes nothing.
		default:
			break;
		}

		super.notifyFinished(activity, status, returnValues);
	}
}
