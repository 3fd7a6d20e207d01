/*
 * Drives the activity's navigation drawer and content pane. Drawer selections and path strings
 * become a NavigationBuilder, showView maps its NavigationView to a fragment, and showFragment
 * swaps that fragment into frag_content, optionally adding a back stack entry. setUp must run
 * first, since it stores the Master activity, registers the back stack listener and binds the
 * drawer list to the adapter. setDrawerToggle and setNavigationFragment must also be called before
 * back stack changes or drawer-held selections arrive. The ignoreBackStackChange flag is shared by
 * clearBackStack and onBackStackChanged, so changes reported while the stack is being emptied are
 * skipped.
 */
package ro.alvodor.catalogall.controllers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.util.List;

import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.adapters.NavigationAdapter;
import ro.alvodor.catalogall.beans.NavigationItem;
import ro.alvodor.catalogall.beans.NavigationItemType;
import ro.alvodor.catalogall.controllers.support.NavigationBuilder;
import ro.alvodor.catalogall.fragments.CatalogsClosedFragment;
import ro.alvodor.catalogall.fragments.CatalogsListFragment;
import ro.alvodor.catalogall.fragments.HelpFragment;
import ro.alvodor.catalogall.fragments.InfoMessageFragment;
import ro.alvodor.catalogall.fragments.ListsOfValuesFragment;
import ro.alvodor.catalogall.fragments.NavigationFragment;
import ro.alvodor.catalogall.fragments.SettingsFragment;
import ro.alvodor.catalogall.fragments.debug.CatalogExportFragment;
import ro.alvodor.catalogall.fragments.debug.DebugPreferenceFragment;
import ro.alvodor.catalogall.fragments.catalog.CatalogConfigurationFragment;
import ro.alvodor.catalogall.fragments.catalog.CatalogInfoFragment;
import ro.alvodor.catalogall.fragments.catalog.DataConfigEditFragment;
import ro.alvodor.catalogall.fragments.catalog.DataItemsListFragment;
import ro.alvodor.catalogall.fragments.catalog.PropertyFieldsFragment;

public class NavigationController {

    private static final String TAG = NavigationController.class.getName();

    /**
     * Set only while clearBackStack pops entries, so onBackStackChanged skips the indicator
     * updates those pops report.
     */
    private boolean ignoreBackStackChange = false;

    /**
     * Assigned in setUp; every method that touches titles, views or the FragmentManager
     * dereferences it, so none of them can run before setUp.
     */
    private Master master;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationAdapter navigationAdapter;
    /**
     * Its order defines drawer positions: selectItem and isSectionHeader index straight into it,
     * and refreshCatalogItem relies on index 1 being the catalog header row.
     */
    private final List<NavigationItem> navigationItems = new NavigationItemList(this);

    /**
     * Kept by this class from the drawer callbacks and toggleDrawer, not read back from the
     * DrawerLayout.
     */
    private boolean drawerOpen = false;
    private NavigationFragment navigationFragment;

    /**
     * The last fragment passed to showFragment; nothing here updates it when Back pops the stack.
     */
    private Fragment currentFragment;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The adapter is given the same list object, so later edits to navigationItems appear once
     * notifyDataSetChanged is called.
     */
    public void setUp(Master mainActivity, ListView list){
        this.master = mainActivity;
        mainActivity.getFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
        navigationAdapter = new NavigationAdapter(mainActivity, R.layout.navigation_item, navigationItems);
        list.setAdapter(navigationAdapter);
    }

    /**
     * Shows the app name while the drawer is open; invalidateOptionsMenu makes the activity
     * rebuild its options menu, which can then consult isDrawerOpen.
     */
    public void onDrawerOpened(){
        drawerOpen = true;
        master.changeTitle(master.getString(R.string.app_name), true);
        master.invalidateOptionsMenu();
    }

    public void onDrawerClosed(){
        drawerOpen = false;
        master.resetTitle();
        master.invalidateOptionsMenu();
    }

    /**
     * Opening sets drawerOpen at once, but closing leaves the flag to onDrawerClosed, so a second
     * call before that callback fires closes again instead of reopening.
     */
    public void toggleDrawer(){
        DrawerLayout drawerLayout = (DrawerLayout) master.findViewById(R.id.master_layout);
        if (drawerOpen) {
            drawerLayout.closeDrawers();
        } else {
            drawerOpen = true;
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Title rows, such as the catalog header at index 1, count as section headers; an out-of-range
     * position makes get throw.
     */
    public boolean isSectionHeader(int position) {
        return navigationItems.get(position).getType() == NavigationItemType.TITLE;
    }

    /**
     * With drawerNotClosed true the choice is only handed to navigationFragment. Otherwise the
     * back stack is emptied and the item's screen replaces the content; every view in the drawer
     * list defaults to no back stack entry in showView, so Back has nothing to return to.
     */
    public void selectItem(int position, boolean drawerNotClosed){
        if (drawerNotClosed){
            navigationFragment.selectItem(position, true);
        } else {
            NavigationItem item = navigationItems.get(position);

            clearBackStack();

            // An item with no view gets a placeholder message instead of its screen. Its
            // label resource is used as the title.
            if (item.getView() == null) {
                showNotImplemented(item);
            } else {
                showView(new NavigationBuilder(item.getView()).setTitleRes(item.getLabelResId()));
                // Remembers the choice by the enum constant name, so the saved value does not
                // depend on drawer position.
                Application.preferences.setLastMenuItem(item.getView().name());
            }
        }
    }

    /** @return true if the path belongs to one of the navigation items, false otherwise */
    public boolean navigateToPath(String path) {
        return navigateToPath(path, true);
    }

    /**
     * Returns true only when the path maps to a view that is also in navigationItems, titled with
     * that item's label. A known view outside the list is still shown, untitled, but the method
     * returns false; for example, the data-properties path shows PropertyFieldsFragment and
     * returns false. A path with no view shows nothing.
     */
    public boolean navigateToPath(String path, boolean addToBackStack) {
        NavigationView view = NavigationView.fromValue(path);

        if (view != null) {
            for (NavigationItem item : navigationItems) {
                if (view.equals(item.getView())) {
                    showView(new NavigationBuilder(view).setTitleRes(item.getLabelResId()).setAddToBackStack(addToBackStack));
                    return true;
                }
            }

            // path not present in navigation items, but the view is still shown
            showView(new NavigationBuilder(view).setAddToBackStack(addToBackStack));
        }

        // Reached both for unknown paths and for views outside the drawer list, so this message
        // can follow a view that was shown.
        Log.d(TAG, "Internal view for path not found: " + path);
        return false;
    }

    /**
     * The title defaults to empty when the builder has none. Each case uses the builder's
     * addToBackStack when set; otherwise top-level screens default to false, and the two catalog
     * configuration sub-screens default to true, so Back can leave them.
     */
    public void showView(NavigationBuilder builder){
        String title = "";
        if (builder.getTitle().isPresent()) {
            title = builder.getTitle().get();
        }
        switch (builder.getNavigationView()){
            case CATALOGS_VIEW:
                showFragment(
                        CatalogsListFragment.newInstance(title),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;
            case LISTS_OF_VALUES_VIEW:
                showFragment(
                        ListsOfValuesFragment.newInstance(title),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;
            case CATALOG_INFORMATION:
                // Catalog screens need an open catalog database; without one,
                // CatalogsClosedFragment is shown instead, never on the back stack, whatever
                // addToBackStack was requested.
                if (!Application.catalogDatabase.currentDatabaseName().isPresent()) {
                    showMissingCatalog(title);
                } else {
                    showFragment(
                            CatalogInfoFragment.newInstance(title),
                            builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                }
                break;
            case CATALOG_DATA:
                if (!Application.catalogDatabase.currentDatabaseName().isPresent()) {
                    showMissingCatalog(title);
                } else {
                    showFragment(
                            DataItemsListFragment.newInstance(title),
                            builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                }
                break;
            case CATALOG_CONFIGURATION:
                if (!Application.catalogDatabase.currentDatabaseName().isPresent()) {
                    showMissingCatalog(title);
                } else {
                    showFragment(
                            CatalogConfigurationFragment.newInstance(title),
                            builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                }
                break;
            case CATALOG_CONFIGURATION_DATA_PROPERTIES:
                if (!Application.catalogDatabase.currentDatabaseName().isPresent()) {
                    showMissingCatalog(title);
                } else {
                    // These two sub-screens take their title from a fixed string resource and
                    // ignore the builder's title.
                    showFragment(
                            PropertyFieldsFragment.newInstance(Application.appContext.getString(R.string.action_catalog_config_data_properties)),
                            builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : true);
                }
                break;
            case CATALOG_CONFIGURATION_DATA_DISPLAY:
                if (!Application.catalogDatabase.currentDatabaseName().isPresent()) {
                    showMissingCatalog(title);
                } else {
                    showFragment(
                            DataConfigEditFragment.newInstance(Application.appContext.getString(R.string.action_catalog_config_data_item_display)),
                            builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : true);
                }
                break;
            case SETTINGS_VIEW:
                showFragment(
                        SettingsFragment.newInstance(title),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;
            case HELP_VIEW:
                showFragment(
                        HelpFragment.newInstance(title, (builder.getItems().length >= 1 ? builder.getItems()[0] : null)),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;

            case DEBUG_VIEW:
                showFragment(
                        DebugPreferenceFragment.newInstance(title),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;
            case DEBUG_CATALOGS_EXPORT:
                showFragment(
                        CatalogExportFragment.newInstance(title),
                        builder.getAddToBackStack().isPresent() ? builder.getAddToBackStack().get() : false);
                break;
            default:
                // Reached for a NavigationView with no case here; the user sees a toast and the
                // content pane is left as it was.
                Toast.makeText(Application.appContext, "Unknown view: " + builder.getNavigationView(), Toast.LENGTH_LONG).show();
                break;
        }
    }



    /**
     * The fragment's class name serves as both its tag and the back stack entry name, so two
     * instances of one class share a tag. The keyboard is hidden first so it does not stay over
     * the new content. commit is asynchronous, so currentFragment is set before the transaction
     * has actually run.
     */
    public void showFragment(Fragment targetFragment, boolean addToBackStack) {
        String tag = targetFragment.getClass().getName();

        KeyboardUtils.hideKeyboard(master);

        // insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = master.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frag_content, targetFragment, tag);
        // addToBackStack decides whether Back can return to the content that was shown before.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();

        currentFragment = targetFragment;
    }

    /**
     * The item's label becomes the title and fixed resources supply the message, with no back
     * stack entry. intValue unboxes the label id, so a null label id throws here.
     */
    private void showNotImplemented(final NavigationItem item) {
        showFragment(
            InfoMessageFragment.newInstance(
                master.getString(item.getLabelResId().intValue()),
                R.string.infomsg_not_implemented_title,
                R.string.infomsg_not_implemented_details), false);


    }

    private void showMissingCatalog(final String title){
        showFragment(CatalogsClosedFragment.newInstance(title), false);
    }

    /**
     * Pops entries one at a time with popBackStackImmediate until the count reaches zero, so the
     * stack is empty on return; an empty stack skips the loop. The flag brackets the loop so the
     * listener ignores these pops.
     */
    public void clearBackStack(){
        FragmentManager fm = master.getFragmentManager();
        ignoreBackStackChange = true;
        while (fm.getBackStackEntryCount() > 0){
            fm.popBackStackImmediate();
        }
        ignoreBackStackChange = false;
    }

    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        this.drawerToggle = drawerToggle;
    }

    /**
     * While any entry is on the stack the drawer indicator is disabled, which shows the Up arrow;
     * at zero entries the drawer icon returns. drawerToggle must have been set through
     * setDrawerToggle before the first change, or this throws.
     */
    final void onBackStackChanged(){
        if (!ignoreBackStackChange) {
            FragmentManager fm = master.getFragmentManager();
            if (fm.getBackStackEntryCount() > 0){
                drawerToggle.setDrawerIndicatorEnabled(false);
            } else {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    /**
     * Rewrites the drawer header at index 1 with the current catalog id formatted into the
     * selected text, or with the none-selected text. If the new text equals the current header,
     * newTitle becomes null and nothing is redrawn. Otherwise the new title is inserted at 1,
     * which shifts the old header to 2, where remove(2) drops it before the adapter is notified.
     */
    public void refreshCatalogItem() {
        Optional<String> catalogId = Application.catalogDatabase.currentCatalogId();
        String newTitle = null;
        if (catalogId.isPresent()) {
            newTitle = String.format(master.getString(R.string.nav_catalog_selected), catalogId.get());
            if (newTitle.equals(navigationItems.get(1).getTitle())){
                newTitle = null;
            }
        } else {
            newTitle = master.getString(R.string.nav_catalog_none_selected);
            if (newTitle.equals(navigationItems.get(1).getTitle())){
                newTitle = null;
            }
        }
        if (newTitle != null) {
            navigationItems.add(1, NavigationItem.createTitle(newTitle));
            navigationItems.remove(2);
            navigationAdapter.notifyDataSetChanged();
        }
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    /**
     * True when the content pane shows the home screen, the catalogs list.
     */
    public boolean isRootView() {
        return master.getFragmentManager().findFragmentById(R.id.frag_content) instanceof CatalogsListFragment;
    }

    /**
     * Empties the back stack and shows the home screen, the catalogs list.
     */
    public void goHome() {
        clearBackStack();
        // Passing false keeps the catalogs list as the only content with an empty back stack, so
        // isRootView holds and Back has no entry to pop.
        navigateToPath(NavigationView.CATALOGS_VIEW.getValue(), false);
    }

    /**
     * Must be set before selectItem is called with drawerNotClosed true.
     */
    public void setNavigationFragment(NavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }
}
