/*
 * Lists catalogs with a switch per row that opens or closes that catalog's database through the
 * shared Application.catalogDatabase and saves the choice in Application.preferences, plus a popup
 * menu to edit or delete it. Rows are recycled: getView inflates a view and wires its listeners
 * once in initHolder, then bindHolder refreshes it on every call and stores the row's current
 * position in the holder, which the listeners read when they fire. At most one catalog is current,
 * so after each open or close the adapter rebinds every row from currentDatabaseName, and the
 * binding flag keeps those programmatic switch changes from reaching the database.
 */
package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.util.List;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.fragments.CatalogsEditFragment;

/**
 * List adapter for catalogs. Each item has a toggle that opens or closes the catalog database
 * and a menu to edit or delete the catalog.
 */
public class CatalogListAdapter extends BaseListAdapter {

    static final String TAG = CatalogListAdapter.class.getName();

    private final int layoutResId;
    /**
     * Catalog entries indexed by list position; confirmDelete removes from it, so the list passed
     * in must allow removal.
     */
    final List catalogs;
    /**
     * May be null; told through onFinish after a catalog is deleted.
     */
    final ActionCallback listener;
    /** True while bindHolder sets a switch, so its listener leaves the database alone. */
    boolean binding;

    public CatalogListAdapter(Context context, int layoutResId, List catalogs, ActionCallback listener) {
        super(context, layoutResId, catalogs);
        this.layoutResId = layoutResId;
        this.catalogs = catalogs;
        this.listener = listener;
    }

    /**
     * Opens the tapped catalog unless it is already current, then navigates only if it really
     * became current. For example, with b.db open, tapping the a.db row opens a.db and shows
     * catalog information; if opening throws, an error dialog appears and a.db is not current, so
     * no navigation happens.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Catalog catalog = (Catalog) catalogs.get(position);
        Optional currentDatabaseName = Application.catalogDatabase.currentDatabaseName();
        if (!currentDatabaseName.isPresent() ||
                !catalog.getDatabaseName().equals(currentDatabaseName.get())) {
            // No switch is passed since the tap did not come from one; on success the rebind
            // checks this row's switch.
            updateDatabase(view, null, true);
        }
        // A catalog that failed to open shows its error and the list stays.
        if (Application.catalogDatabase.isCurrentDatabase(catalog.getDatabaseName())) {
            Application.navigationController.navigateToPath("catalog_information");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean firstTimeInflation = convertView == null;

        View view = firstTimeInflation ?
                ((Activity)getContext()).getLayoutInflater().inflate(layoutResId, parent, false)
                : convertView;
        CatalogViewHolder holder = (firstTimeInflation) ?
                new CatalogViewHolder() :
                (CatalogViewHolder) view.getTag();

        if (firstTimeInflation) {
            // Listeners are set once per inflated view and resolve the catalog through the holder
            // at event time, so they follow the row after recycling.
            initHolder(view, position, holder);
        }

        bindHolder(view, position, holder);

        return view;
    }

    protected void initHolder(final View view, final int position, final CatalogViewHolder holder) {
        holder.icon = (ImageView) view.findViewById(R.id.imgCatalogIcon);
        holder.title = (TextView) view.findViewById(R.id.lblTitle);
        holder.toggle = (Switch) view.findViewById(R.id.swtDatabase);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!binding) {
                    CatalogListAdapter.this.updateDatabase(view, button, checked);
                }
            }
        });

        // init item menu
        holder.menuButton = (ImageView) view.findViewById(R.id.imgItemMenu);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // holder.position, not the position at inflation, because a recycled view may now
                // show another catalog.
                showItemMenu(holder.position, view);
            }
        });
        view.setTag(holder);
    }

    protected void bindHolder(View view, int position, CatalogViewHolder holder) {
        Catalog model = (Catalog) catalogs.get(position);
        holder.position = position;
        holder.icon.setImageDrawable(view.getResources().getDrawable(R.drawable.catalog_dg_en_abi));
        holder.title.setText(model.getCatalogName());
        Optional currentDatabaseName = Application.catalogDatabase.currentDatabaseName();
        // Set around setChecked so onCheckedChanged skips updateDatabase; otherwise rebinding a
        // recycled row could open a catalog or clear the saved last database just from being
        // drawn.
        binding = true;
        // Only the row whose database name equals the current one is checked; with no current
        // database every switch is off.
        if (currentDatabaseName.isPresent()) {
            holder.toggle.setChecked(((String)currentDatabaseName.get()).equals(model.getDatabaseName()));
        } else {
            holder.toggle.setChecked(false);
        }
        binding = false;
    }

    /**
     * Open or close catalog database as selected by the item toggle
     * @param view          The view representing the selected catalog
     * @param button        Used to mark failure back to the button, may be null
     * @param checked       Whether the catalog database should be opened
     */
    private void updateDatabase(View view, CompoundButton button, boolean checked) {
        // The view's tag is the holder set in initHolder; its position picks the catalog the row
        // shows now.
        CatalogViewHolder holder = (CatalogViewHolder) view.getTag();
        Catalog entry = (Catalog) catalogs.get(holder.position);
        if (checked) {
            try {
                // Preferences are written only after openCatalog returns without a
                // PersistenceException, so a failed open is never remembered as the last database.
                Application.catalogDatabase.openCatalog(entry.getDatabaseName(), entry.getCatalogName());
                Application.preferences.setLastDatabase(entry.getDatabaseName());
                Application.preferences.setLastDatabaseName(entry.getCatalogName());
            } catch (PersistenceException e) {
                Log.e(TAG, "Cannot open database: " + e.getLocalizedMessage(), e);
                DialogHelper.showErrorDialog(getContext(), String.format(getContext().getString(R.string.dialog_error_database_generic), e.getMessage()));
                if (button != null) {
                    button.setChecked(false);
                }
                // Returns before the refresh and rebind; the switch, if any, was set back to off
                // above.
                return;
            }
        } else {
            Application.catalogDatabase.closeCatalogIfCurrent(entry.getDatabaseName());
            // Null clears the remembered database and name.
            Application.preferences.setLastDatabase(null);
            Application.preferences.setLastDatabaseName(null);
        }

        Application.navigationController.refreshCatalogItem();

        // Rebinds all rows, which for example turns off the switch of the catalog that was current
        // before this one opened.
        notifyDataSetChanged();
    }

    /* setup and show item menu */
    final void showItemMenu(final int position, View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.catalog_list_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the edit and delete items count as handled; any other id returns false.
                boolean handled = true;
                switch (item.getItemId()) {

                    case R.id.action_edit_catalog:
                        editCatalog(position);
                        break;

                    case R.id.action_delete_catalog:
                        confirmDelete(position);
                        break;

                    default:
                        handled = false;
                }
                return handled;
            }
        });
        popupMenu.show();
    }

    /* Open the edit screen for the catalog at the given position */
    final void editCatalog(int position) {
        // Reads the catalog again from the catalog store by the id of the listed entry, so the
        // edit screen gets the stored copy; if that yields null only a debug message is logged.
        Catalog catalog = (Catalog) ((CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE"))
                .findById(((Catalog)catalogs.get(position)).getId());

        if (catalog != null) {
            CatalogsEditFragment fragment = CatalogsEditFragment.newInstance(
                    getContext().getString(R.string.action_edit_catalog), catalog);
            Application.navigationController.showFragment(fragment, true);
        } else {
            Log.d(TAG, "Cannot find catalog to edit.");
        }
    }

    final void confirmDelete(final int position) {
        final Catalog catalog = (Catalog)catalogs.get(position);
        final CatalogStore repository = (CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE");
        // Deletion runs only from the listener passed here, after the user confirms.
        DialogHelper.showConfirmDialog(getContext(), String.format(getContext().getString(R.string.dialog_confirm_catalog_delete), catalog.getCatalogName()),
                Optional.absent(), Optional.of(new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // Steps run in order and a PersistenceException stops at the failing one;
                        // earlier steps such as closing the database are not undone.
                        try {
                            // close catalog database if current open
                            final String catalogDatabaseName = catalog.getDatabaseName();
                            Optional<String> dbName = Application.catalogDatabase.currentDatabaseName();
                            // With no database open the name is compared with null and the test
                            // fails, so dbName.get below runs only when a value is present.
                            if (catalogDatabaseName.equals(dbName.isPresent() ? dbName.get() : null)) {
                                Application.catalogDatabase.closeCatalogIfCurrent(dbName.get());
                                Application.preferences.setLastDatabase(null);
                                Application.preferences.setLastDatabaseName(null);
                                Application.navigationController.refreshCatalogItem();
                            }

                            // delete catalog database file
                            Application.catalogDatabase.deleteDatabase(catalogDatabaseName);

                            // remove from repository and adapter data set
                            repository.delete(catalog.getId());
                            // position was fixed when the menu was shown; removing by index takes
                            // that row out of the list.
                            catalogs.remove(position);
                            notifyDataSetChanged();

                            // notify the listener
                            if (listener != null) {
                                listener.onFinish();
                            }

                            // forget the last opened database if it was this one
                            if (catalogDatabaseName.equals(Application.preferences.getLastDatabase())) {
                                Application.preferences.setLastDatabase(null);
                                Application.preferences.setLastDatabaseName(null);
                            }

                        } catch (PersistenceException e1) {
                            Log.e(TAG, "Cannot delete catalog: " + e1.getMessage(), e1);
                            DialogHelper.showErrorDialog(getContext(), String.format(
                                    getContext().getString(R.string.dialog_error_database_generic), e1.getMessage()));
                        }
                    }
                }), Optional.absent());
    }
}
