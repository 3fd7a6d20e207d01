/*
 * Shows data items in a paged list of 20 per page, with add and search actions in the menu.
 * onResume, the page buttons and an item action finishing all call loadItems, which runs a
 * DataItemListLoader for currentPage in a ContentLoadingTask. The loader gets the same items list
 * that backs the DataItemsAdapter. Its listener calls showLoading when loading starts and
 * updatePagination when it ends. Submitting a search runs a DataItemSearchLoader on that same list
 * and sets loadType to SEARCH_LOAD, and closing the search view reloads the normal list.
 * updatePagination posts notifications tied to this class, and onPause dismisses them.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.adapters.DataItemsAdapter;
import ro.alvodor.catalogall.adapters.ActionCallback;
import ro.alvodor.catalogall.beans.ListLoadType;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingListener;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.controllers.AppNotifications.NotificationId;
import ro.alvodor.catalogall.controllers.NavigationView;
import ro.alvodor.catalogall.controllers.support.NavigationBuilder;
import ro.alvodor.catalogall.loaders.DataItemListLoader;
import ro.alvodor.catalogall.loaders.DataItemSearchLoader;

public class DataItemsListFragment extends TitledFragment
{

    public static DataItemsListFragment newInstance(final String title)
    {
        final Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        final DataItemsListFragment fragment = new DataItemsListFragment();
        fragment.setArguments(args);
        return (fragment);
    }

    private static final String TAG = DataItemsListFragment.class.getName();
    /**
     * Injected by ButterKnife in onCreateView and cleared in onDestroyView, so these views are
     * null whenever no view exists.
     */
    @InjectView(R.id.lvItems)
    ListView dataItemsListView;

    @InjectView(R.id.tvPaginationInfo)
    TextView tvPaginationInfo;

    @InjectView(R.id.btnPrevPage)
    ImageButton btnPrevPage;

    @InjectView(R.id.btnNextPage)
    ImageButton btnNextPage;

    /**
     * While true, updatePagination does not post the empty-list notification.
     */
    private boolean searchFocused = false;
    /**
     * onSearchClosed reads this to decide whether the list shows search results that need
     * replacing.
     */
    private ListLoadType loadType = ListLoadType.NORMAL_LOAD;
    /**
     * One list instance, created in the constructor and never reassigned, is shared by the
     * adapter, both loaders and the pagination counts.
     */
    private List items;
    /**
     * One-based page number; it is 1 at construction and after each search.
     */
    private int currentPage;

    public DataItemsListFragment()
    {
        super();
        items = new ArrayList();
        currentPage = 1;
    }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_dataitems_list, container, false);
            ButterKnife.inject(this, rootView);
            setupList(rootView);
            return rootView;
        }

    private void setupList(View rootView)
    {
        // setup the AdapterView
        dataItemsListView.setAdapter(new DataItemsAdapter(getActivity(), R.layout.adapter_data_item_list_item, items, new ActionCallback()
        {

            @Override
            public void onStart()
            {
                // do nothing
            }

            @Override
            public void onFinish()
            {
                // refresh list
                loadItems();
            }
        }));
        dataItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                if (parent.getAdapter() instanceof DataItemsAdapter)
                {
                    ((DataItemsAdapter) parent.getAdapter()).showItemDetails(parent, view, position, id);
                }
            }
        });

    }

    @Override
    public void onPause()
    {
        // Removes every notification posted with this class as parent, including the ones from
        // updatePagination.
        Application.notifications.dismissForParent(getClass());
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // reload items
        loadItems();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the injected views; updatePagination's null check on tvPaginationInfo then skips
        // its work if a load ends after the view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The add and search actions exist only while the navigation drawer is closed.
        if (!Application.navigationController.isDrawerOpen())
        {
            inflater.inflate(R.menu.data_items, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);

            // The SearchView uses the action bar's themed context so it matches the action bar
            // styling.
            SearchView searchView
                    = new SearchView(getActivity().getActionBar().getThemedContext());
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        onSearchFocused();
                    }
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {

                @Override
                public boolean onClose()
                {
                    DataItemsListFragment.this.onSearchClosed();
                    // Returning false lets SearchView run its default close behaviour after the
                    // list is reset.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    searchItems(query);
                    // Returning false lets SearchView perform its default submit handling as well.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    onQueryChanged(newText);
                    return false;
                }
            });

            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            searchItem.setActionView(searchView);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.action_add_dataItem:
                {
                    DataItemsEditFragment nextFragment = DataItemsEditFragment.newInstance(getString(R.string.action_add_dataItem), null);
                    Application.navigationController.showFragment(nextFragment, true);
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    final void loadItems()
    {

        DataItemListLoader loader = new DataItemListLoader(items, dataItemsListView, Optional.of(new ContentLoadingListener()
        {

            @Override
            public void onLoadStart()
            {
                showLoading();
            }

            @Override
            public void onLoadEnd()
            {
                updatePagination();
            }
        }));

        // set the load params
        Map map = new HashMap();
        // Only the page number is passed. loadType is reset right after the task starts, not when
        // it finishes.
        map.put("PARAM_QUERY_PAGE", currentPage);
        ContentLoadingTask task = new ContentLoadingTask(getActivity(), loader, true);
        task.execute(map);
        loadType = ListLoadType.NORMAL_LOAD;

    }

    /**
     * Both page buttons are hidden while loading, so no further page change can begin until
     * updatePagination shows them again.
     */
    final void showLoading()
    {
        tvPaginationInfo.setText(getString(R.string.info_pagination_loading));
        btnNextPage.setVisibility(View.INVISIBLE);
        btnPrevPage.setVisibility(View.INVISIBLE);
    }

    final void updatePagination()
    {
        if (tvPaginationInfo != null)
        {
            // a page holds 20 items
            int firstItemNumber = (currentPage - 1) * 20 + 1;
            int lastItemNumber = firstItemNumber + items.size() - 1;
            // The empty-list notification is posted only when the search view is not focused.
            if (items.size() == 0)
            {
                tvPaginationInfo.setText(getString(R.string.info_pagination_no_items));

                if (!searchFocused)
                {
                    // only show this while the search view is not focused
                    Application.notifications.show(NotificationId.INFO_DATA_ITEM_ADD_FIRST,
                            getActivity(),
                            getClass(),
                            Optional.absent(),
                            Optional.of(true));
                }
            } else
            {
                tvPaginationInfo.setText(getString(R.string.info_pagination_information, firstItemNumber, lastItemNumber));

                DataItemsAdapter dataItemAdapter = (DataItemsAdapter) dataItemsListView.getAdapter();
                // When the adapter reports no primary field, a warning is posted; tapping it opens
                // the data display configuration and adds it to the back stack.
                if (!dataItemAdapter.hasPrimaryField())
                {
                    // show notification to alert the user
                    Application.notifications.show(NotificationId.WARN_DATA_ITEM_NOT_CONFIGURED,
                            getActivity(),
                            getClass(),
                            Optional.of(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Application.navigationController.showView((new NavigationBuilder(NavigationView.CATALOG_CONFIGURATION_DATA_DISPLAY)).addToBackStack());

                                }
                            }),
                            Optional.of(true));

                }
            }

            // Visibility depends only on the page number and the item count. For example, on page
            // 1 with 20 items, the previous button is hidden and the next button is shown.
            if (currentPage == 1)
            {
                // hide prev page button
                btnPrevPage.setVisibility(View.INVISIBLE);
            }
            if (items.size() < 20)
            {
                // hide next page button if there are less items than a full page
                btnNextPage.setVisibility(View.INVISIBLE);
            }
            if (items.size() == 20)
            {
                // show next page button
                btnNextPage.setVisibility(View.VISIBLE);
            }
            if (currentPage > 1)
            {
                // show prev page button
                btnPrevPage.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.btnPrevPage)
    void dataItemsPreviousPage()
    {
        // Relies on the previous button being hidden on page 1, so the page number does not drop
        // below 1 through this path.
        currentPage--;
        loadItems();
    }

    @OnClick(R.id.btnNextPage)
    void dataItemsNextPage()
    {
        currentPage++;
        loadItems();
    }

    final void onSearchFocused()
    {
        searchFocused = true;
    }

    /**
     * Closing the search view reloads the list only when it currently shows search results.
     * Because a search resets currentPage, the reload fetches page 1.
     */
    final void onSearchClosed()
    {
        // set flag
        searchFocused = false;
        // reset data
        if (ListLoadType.NORMAL_LOAD != loadType)
        {
            loadItems();
        }
    }

    final void onQueryChanged(String queryString)
    {

    }

    final void searchItems(String queryString)
    {
        // do search action
        DataItemSearchLoader searchLoader = new DataItemSearchLoader(items, dataItemsListView, Optional.of(new ContentLoadingListener()
        {

            @Override
            public void onLoadStart()
            {
                showLoading();
            }

            @Override
            public void onLoadEnd()
            {
                updatePagination();
            }
        }));

        // The results are numbered from 1, and closing the search reloads the first page.
        currentPage = 1;
        Map map = new HashMap();
        map.put("PARAM_QUERY_STRING", queryString);
        // The same items list is used for search results, so they replace the current page in the
        // adapter.
        ContentLoadingTask task = new ContentLoadingTask(getActivity(), searchLoader, true, true);
        task.execute(map);

        // Set after the task starts; loadItems sets it back to NORMAL_LOAD.
        loadType = ListLoadType.SEARCH_LOAD;

    }
}
