/*
 * Shows the stored property fields in a list, opens an edit screen to add a field, and lets the
 * user reorder the list and then save or discard that order. Each resume fetches the DAO from the
 * application database and reloads every field into the one list the adapter was given, so changes
 * reach the screen by notifying the adapter. Entering reorder mode snapshots the ids in list
 * order, switches the adapter to reorder mode and swaps the menu to save and cancel. Saving writes
 * the new index only for rows whose stored index differs from their position, while cancelling
 * puts the rows back in the snapshot order.
 */
package ro.alvodor.catalogall.fragments.catalog;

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
import ro.alvodor.catalogall.adapters.PropertyFieldAdapter;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.controllers.AppNotifications.NotificationId;
import ro.alvodor.catalogall.support.CollectionsTools;
import ro.alvodor.catalogall.support.EqualityMatcher;

public class PropertyFieldsFragment extends TitledFragment {

    private static final String TAG = PropertyFieldsFragment.class.getName();

    /**
     * This list object is handed to the adapter and is only cleared, refilled or swapped in place,
     * never reassigned, so the adapter always reads the current rows.
     */
    private List fields = new ArrayList();
    private PropertyFieldDao propertyFieldService;
    private boolean reorderMode;
    private ListView listView;
    private Menu optionsMenu;
    /**
     * Field ids in list order at the moment reorder mode began; null when no snapshot is pending.
     */
    private String[] savedOrder;


    /**
     * Creaza un nou Instance
     *
     * @param title titlul
     * @return instanta
     */
    public static PropertyFieldsFragment newInstance(final String title) {
        // The title goes into the arguments bundle, which Android keeps when it re-creates the
        // fragment.
        Bundle arg = new Bundle();
        arg.putString("ARG_TITLE", title);
        PropertyFieldsFragment instance = new PropertyFieldsFragment();
        instance.setArguments(arg);
        return instance;
    }

    public PropertyFieldsFragment() {
        super();
        reorderMode = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dataproperties_list, container, false);
        setupListView(v); // atasam adapter listview
        return v;
    }


    private void setupListView(View v) {
        listView = (ListView) v.findViewById(R.id.lvElements);
        listView.setAdapter(new PropertyFieldAdapter(getActivity(),
                R.layout.adapter_data_property_list_item, fields, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() instanceof PropertyFieldAdapter) {
                    ((PropertyFieldAdapter) parent.getAdapter()).onItemClick(parent, view, position, id);
                }
            }
        });
        // A re-created view gets a new adapter while reorderMode keeps its value, so the current
        // mode is applied to the new adapter here.
        updateReorderState();
    }


    private void updateReorderState() {
        ((PropertyFieldAdapter) listView.getAdapter()).setReorderMode(reorderMode);
        // The menu may not be inflated yet; in that case only the adapter and view are updated.
        if (optionsMenu != null) {
            if (reorderMode) {
                setItemVisible(optionsMenu.findItem(R.id.action_add_propertyField), false);
                setItemVisible(optionsMenu.findItem(R.id.action_save), true);
                setItemVisible(optionsMenu.findItem(R.id.action_cancel), true);
                setItemVisible(optionsMenu.findItem(R.id.action_more), false);
            } else {
                setItemVisible(optionsMenu.findItem(R.id.action_add_propertyField), true);
                setItemVisible(optionsMenu.findItem(R.id.action_save), false);
                setItemVisible(optionsMenu.findItem(R.id.action_cancel), false);
                setItemVisible(optionsMenu.findItem(R.id.action_more), true);
            }
        }
        if (getView() != null) {
            getView().invalidate();
        }
    }

    @Override
    public void onPause() {
        // Removes notifications raised for this fragment class, such as the hint shown for an
        // empty list.
        Application.notifications.dismissForParent(getClass());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched before loadFields, which needs the DAO.
        propertyFieldService = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
        loadFields();
    }


    /* (non-Javadoc)
     * @see ro.alvodor.catalogall.components.TitledFragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and stored only while the drawer is closed, so optionsMenu stays
        // null until that happens.
        if (!Application.navigationController.isDrawerOpen()) {
            inflater.inflate(R.menu.data_properties, menu);
            optionsMenu = menu;
            updateReorderVisibility();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * ro.alvodor.catalogall.components.TitledFragment#onOptionsItemSelected(
     * android.view.MenuItem)
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accepted = true;

        switch (item.getItemId()) {

            case R.id.action_save:
                if (reorderMode) {
                    saveReorder();
                } else {
                    // Save outside reorder mode returns false, so the event is not consumed.
                    accepted = false;
                }
                break;

            case R.id.action_add_propertyField:
                // The current count is passed as the third argument; with three fields listed it
                // is 3, the next zero-based position after the last row.
                PropertyFieldEditFragment editFragment = PropertyFieldEditFragment
                        .newInstance(getString(R.string.action_add_propertyField),
                                null, fields.size());
                Application.navigationController.showFragment(editFragment, true);
                break;

            case R.id.action_cancel:
                if (reorderMode) {
                    cancelReorder();
                } else {
                    accepted = false;
                }
                break;

            case R.id.action_reorder:
                reorderMode = true;
                // The snapshot must be taken before the mode changes, because cancel rebuilds the
                // order from it.
                snapshotOrder();
                updateReorderState();
                break;

            default:
                accepted = super.onOptionsItemSelected(item);
                break;
        }

        return accepted;
    }


    @SuppressWarnings("unchecked")
    private void loadFields() {
        // Clearing first keeps repeated resumes from adding the same rows twice.
        fields.clear();
        try {
            // One page starting at 0 with Integer.MAX_VALUE as its size asks for all fields at
            // once, in ascending order.
            fields.addAll(propertyFieldService.findAllWithFields(
                    Optional.of(new PageRequest(0, Integer.MAX_VALUE, ResultsOrder.ASCENDING)), "fieldId", "fieldType"));
            ((PropertyFieldAdapter) listView.getAdapter()).notifyDataSetChanged();

            // An empty result shows a hint about adding the first field.
            if (fields.isEmpty()) {
                Application.notifications.show(NotificationId.INFO_DATA_PROPERTY_ADD_FIRST,
                        getActivity(), getClass(), Optional.absent(), Optional.of(true));
            }
            // The reorder action stays hidden while the list is empty.
            updateReorderVisibility();

        } catch (PersistenceException ex) {
            // The list has already been cleared by this point; the error is logged and shown in a
            // dialog.
            Log.e(TAG, "Cannot load property fields: " + ex.getLocalizedMessage(), ex);
            DialogHelper.showErrorDialog(getActivity(),
                    R.string.dialog_error_propertyFields_cannot_load);
        }
    }

    private void cancelReorder() {
        // The order is restored while still in reorder mode, and only then does the adapter leave
        // that mode.
        restoreOrder();
        reorderMode = false;
        updateReorderState();
    }

    private void saveReorder() {
        PropertyField slot;
        int size = fields.size();
        for (int i = 0; i < size; i++) {
            slot = (PropertyField) fields.get(i);
            // A row is written only when its index is missing or differs from its position. Moving
            // the row at position 3 to position 1 shifts the old rows 1 and 2 down, so positions
            // 1, 2 and 3 are written and position 0 is not.
            if (slot.getIndex() == null || i != slot.getIndex().intValue()) {
                slot.setIndex(i);
                try {
                    // If a write fails, the in-memory index is already changed; the error is
                    // logged, a dialog is shown and the loop goes on with the remaining rows.
                    propertyFieldService.updateIndex(slot.getId(), slot.getIndex());
                } catch (PersistenceException ex) {
                    Log.e(TAG, "Cannot save property fields: " + ex.getLocalizedMessage(), ex);
                    DialogHelper.showErrorDialog(getActivity(),
                            R.string.dialog_error_propertyFields_cannot_save);
                }
            }
        }
        // Reorder mode ends whether or not every write succeeded.
        reorderMode = false;
        updateReorderState();
    }


    private void updateReorderVisibility() {
        if (optionsMenu != null) {
            setItemVisible(optionsMenu.findItem(R.id.action_reorder), !fields.isEmpty());
        }
    }


    private void setItemVisible(MenuItem item, boolean isVisible) {
        // The menu item is touched only when its visibility actually changes; a missing item is
        // ignored.
        if (item != null && item.isVisible() != isVisible) {
            item.setVisible(isVisible);
        }
    }


    private void snapshotOrder() {
        // Only ids are stored, so restoreOrder matches rows by id rather than by object.
        savedOrder = new String[fields.size()];
        int size = fields.size();
        for (int i = 0; i < size; i++) {
            savedOrder[i] = ((PropertyField) fields.get(i)).getId();
        }
    }

    /**
     * Works through each position in turn: it finds where the snapshot id for that position now
     * sits and swaps it in, so every earlier position already holds its snapshot row. For a
     * snapshot A,B,C and a current list C,A,B, i=0 finds A at 1 and gives A,C,B; i=1 finds B at 2
     * and gives A,B,C; i=2 needs no swap.
     */
    private void restoreOrder() {
        if (savedOrder != null) {
            int i, currentIndex;
            int size = savedOrder.length;
            for (i = 0; i < size; i++) {
                currentIndex = CollectionsTools.indexOf(
                        fields,
                        savedOrder[i],
                        new EqualityMatcher() {
                            @Override
                            public boolean matches(Object left, Object right) {
                                return matchesId((PropertyField) left, (String) right);
                            }

                            private boolean matchesId(PropertyField candidate, String id) {
                                return id.equals(candidate.getId());
                            }
                        });
                if (i != currentIndex) {
                    CollectionsTools.swap(fields, currentIndex, i);
                }
            }
            ((PropertyFieldAdapter) listView.getAdapter()).notifyDataSetChanged();
            // Clearing the snapshot makes a later restore without a new snapshot do nothing.
            savedOrder = null;
        }
    }

}
