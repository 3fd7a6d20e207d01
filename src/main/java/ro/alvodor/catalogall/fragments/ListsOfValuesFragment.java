/*
 * Lists every stored list of values and lets the user open one or add a new one. The fragment owns
 * the items list and hands it to the adapter once. Each onResume fetches a fresh DAO reference,
 * clears and refills items, and notifies the adapter, so returning from the edit screen shows
 * saved changes. An empty result shows a hint notification tied to this fragment class, and
 * onPause dismisses it.
 */
package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.adapters.ListOfValuesAdapter;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.controllers.AppNotifications;

public class ListsOfValuesFragment extends TitledFragment {

	private static final String LOG_TAG = ListsOfValuesFragment.class.getName();

	/**
	 * Handed to the adapter in setupList; loadListsOfValues refills this same instance and then
	 * notifies the adapter.
	 */
	private List items = new ArrayList();
	/**
	 * Assigned in onResume, so it is null until the first resume; loadListsOfValues depends on
	 * that order.
	 */
	private ListOfValuesDao listOfValuesService;

	private ListView listView;

	public static ListsOfValuesFragment newInstance(String title) {
		Bundle args = new Bundle();
		args.putString("ARG_TITLE", title);
		ListsOfValuesFragment fragment = new ListsOfValuesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// The root of this layout is the ListView itself.
		listView = (ListView) inflater.inflate(
				R.layout.fragment_listsofvalues_list,
				container,
				false);

		setupList(listView);

		return listView;
	}

	private void setupList(ListView listView) {

		listView.setAdapter(
				new ListOfValuesAdapter(
						getActivity(),
						R.layout.adapter_listsofvalues_list_item,
						items,
						null));

		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView aParent,
							View aView,
							int aPosition,
							long aId) {

						// Clicks go to the adapter, which decides what opening an item does.
						if (aParent.getAdapter() instanceof ListOfValuesAdapter) {
							((ListOfValuesAdapter) aParent.getAdapter()).onListItemClick(
									aParent, aView, aPosition, aId);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Prepare the persistence services
		listOfValuesService = (ListOfValuesDao) Application.catalogDatabase
				.getReference("LISTSOFVALUES_REFERENCE");

		loadListsOfValues();
	}

	@Override
	public void onPause() {
		// Discard any information message that this fragment triggered
		Application.notifications.dismissForParent(getClass());

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!Application.navigationController.isDrawerOpen()) {
			inflater.inflate(R.menu.listofvalues, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			case R.id.action_add_listOfValues:
				// Passing null makes the edit fragment start with a new, empty list.
				ListOfValuesEditFragment addFragment =
						ListOfValuesEditFragment.newInstance(
						getString(R.string.action_add_listOfValues),
						null);
				Application.navigationController.showFragment(addFragment, true);
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void loadListsOfValues() {

		// Cleared first so that repeated resumes do not append duplicate entries.
		items.clear();
		try {
			// The request spans 0 to Integer.MAX_VALUE in ascending order, so no practical limit
			// caps the result.
			items.addAll(listOfValuesService.findAllWithFields(
					Optional.of(
					new PageRequest(
					0,
					Integer.MAX_VALUE,
					ResultsOrder.ASCENDING)),
					new String[0]));

			((ListOfValuesAdapter) listView.getAdapter()).notifyDataSetChanged();

			// Display an information message if there are no lists of values yet
			if (items.isEmpty()) {
				// Shown only when the query succeeded and returned no records.
				Application.notifications.show(
						AppNotifications.NotificationId.INFO_LIST_OF_VALUES_ADD_FIRST,
						getActivity(),
						getClass(),
						Optional.absent(),
						Optional.of(Boolean.TRUE));
			}

		} catch (PersistenceException cause) {
			// A failed load is logged and reported in an error dialog.
			Log.e(LOG_TAG,
					"Cannot load lists of values: " +
					cause.getLocalizedMessage(),
					cause);
			DialogHelper.showErrorDialog(
					getActivity(),
					R.string.dialog_error_listofvalues_cannot_load);
		}
	}

}
