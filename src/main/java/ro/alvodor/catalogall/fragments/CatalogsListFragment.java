/*
 * Shows all catalogs in a list and offers an action to add one. The list adapter shares the
 * catalogs list held here, so loadCatalogs refills that same list in place and then notifies the
 * adapter. Each onResume fetches the CatalogStore again and reloads every catalog as one page in
 * ascending order. An empty result raises a hint notification, which onPause dismisses. Item
 * clicks are handed on to the adapter's own onItemClick.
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

import butterknife.ButterKnife;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.adapters.CatalogListAdapter;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.controllers.AppNotifications;

public class CatalogsListFragment extends TitledFragment {

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param title  Title to associate with this Fragment.
     * @return A instance of this fragment.
     */
    public static CatalogsListFragment newInstance(String title) {

        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);

        CatalogsListFragment instance = new CatalogsListFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * Created once in the constructor and never replaced, because the adapter holds this same
     * list; only clear and addAll change it.
     */
    private List<Catalog> catalogs;

    /**
     * Fetched again on every resume, so loading always uses the reference the database gives at
     * that moment.
     */
    private CatalogStore catalogsReference;

    private ListView listView;

    private static final String TAG = CatalogsListFragment.class.getName();

    public CatalogsListFragment() {
        catalogs = new ArrayList<Catalog>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment wants to update the action bar
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout root is itself the ListView, so it is both the returned view and the list.
        listView = (ListView) inflater.inflate(R.layout.fragment_catalogs_list,
                container, false);

        ButterKnife.inject(this, listView);
        setupList(listView);

        return listView;
    }

    /**
     * @param listView
     */
    private void setupList(ListView listView) {

        CatalogListAdapter adapter = new CatalogListAdapter(getActivity(),
                R.layout.adapter_catalog_list_item, catalogs, null);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The instanceof check skips the hand-off if the list holds any other kind of
                // adapter.
                if(parent.getAdapter() instanceof CatalogListAdapter)
                {((CatalogListAdapter)parent.getAdapter()).
                    onItemClick(parent, view, position, id);}
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

         catalogsReference = (CatalogStore)
                 Application.catalogDatabase.getReference("CATALOGS_REFERENCE");

        loadCatalogs();
    }

    @Override
    public void onPause() {
        // Dismisses notifications raised for this fragment class, such as the add-first hint, as
        // the fragment leaves the screen.
        Application.notifications.dismissForParent(this.getClass());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The catalogs menu is added only while the navigation drawer is closed.
        if (!Application.navigationController.isDrawerOpen()) {
            inflater.inflate(R.menu.catalogs, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

            // Open the editor for a new catalog
            case R.id.action_add_catalog: {
                // A new Catalog with no id makes the editor offer the template choice.
                CatalogsEditFragment editview =
                        CatalogsEditFragment.newInstance(getString(
                        R.string.action_add_catalog),
                        new Catalog());

                Application.navigationController.showFragment(editview, true);

                result = true;
            }
            break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Load all catalogs into the list view
     */
    private void loadCatalogs() {
        // Cleared first so a reload never shows duplicates; if the query fails, the list stays
        // empty.
        catalogs.clear();

        try {
            // Starting at 0 with Integer.MAX_VALUE as the page size fetches every catalog in a
            // single page.
            catalogs.addAll(catalogsReference.findAllWithFields(
                    Optional.of(
                            new PageRequest(
                                    0,
                                    Integer.MAX_VALUE,
                                    ResultsOrder.ASCENDING)), "databaseName"));

            // Force the adapter to reload its data.
            ((CatalogListAdapter) listView.getAdapter())
                    .notifyDataSetChanged();

            // The hint is registered under this class, so that onPause can dismiss it.
            if (catalogs.isEmpty()) {
                Application.notifications.show(AppNotifications.NotificationId.INFO_CATALOGS_ADD_FIRST,
                         getActivity(),
                         this.getClass(),
                         Optional.absent(),
                         Optional.of(true));
            }

        } catch (PersistenceException e) {
            Log.e(TAG, "Cannot load catalog: " + e.getLocalizedMessage(), e);
            // The list was cleared above, so the adapter must learn of it here too.
            ((CatalogListAdapter) listView.getAdapter()).notifyDataSetChanged();
            DialogHelper.showErrorDialog(getActivity(), R.string.dialog_error_catalog_cannot_load);
        }
    }
}
