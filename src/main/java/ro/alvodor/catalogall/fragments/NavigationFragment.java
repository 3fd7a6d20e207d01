/*
 * Navigation drawer panel. onCreateView inflates the menu list, creates a new
 * NavigationController, stores it in Application, and sets it up with the hosting Master activity
 * and the list. setUp uses that controller, so the activity must call it after onCreateView. setUp
 * wires the DrawerLayout and opens the drawer until the user has opened it once. It also builds an
 * ActionBarDrawerToggle that reports opening and closing to the controller. Menu clicks go through
 * selectItem, while configuration changes and home presses are passed to the toggle, which exists
 * only after setUp.
 */
package ro.alvodor.catalogall.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.controllers.NavigationController;

/**
 * Object implementing the panel for navigation through menu items
 */
public class NavigationFragment extends Fragment {

    /**
     * Hold a reference to the sidebar/menu
     */
    @SuppressWarnings("deprecation")
    ActionBarDrawerToggle drawerToggle;

    /**
     * Hold references to page layout elements
     */
    private ListView listView;
    private View fragmentContainerView;

    private DrawerLayout drawerLayout;

    /**
     * The entry point to this component
     * 
     * @param fragmentId
     * @param drawerLayout
     */
    @SuppressWarnings("deprecation")
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId names this fragment's container in the activity layout; that view is what the
        // drawer opens and closes.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Open the drawer until the user has opened it once
        if (!Application.preferences.isUserLearnedNavigation()) {
            drawerLayout.openDrawer(fragmentContainerView);
            // The toggle does not exist yet and is not the listener, so the controller is told of
            // this opening directly.
            Application.navigationController.onDrawerOpened();
        }

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(), drawerLayout, R.string.navigation_open,
                R.string.navigation_close

        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached; they are ignored
                // then.
                if (!isAdded()) return;
                Application.navigationController.onDrawerClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) return;

                // The user's first opening ends the automatic opening in later setUp calls.
                if (!Application.preferences.isUserLearnedNavigation()) {
                    Application.preferences.setUserLearnedNavigation(true);
                }

                Application.navigationController.onDrawerOpened();
            }
        };

        // Expose trigger with global service locator
        Application.navigationController.setDrawerToggle(drawerToggle);
        Application.navigationController.setNavigationFragment(this);

        // Posted to the layout's queue, so the indicator is synced after the current setup pass
        // has finished.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registering the toggle as the drawer listener is what makes the two callbacks above
        // fire.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of
        // actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = layoutInflater.inflate(
                R.layout.fragment_navigation, container, false);

        listView = (ListView) view.findViewById(R.id.lvMainMenuItems);

        // Select the clicked menu item and close the drawer
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectItem(position, true);
            }
        });

        // Start the manager
        
        Application.navigationController = new NavigationController();
        Application.navigationController.setUp((Master) getActivity(), listView);
        
        return view;
    }

    /**
     * @param position
     * @param closeDrawer
     */
    public void selectItem(int position, boolean closeDrawer) {
        
        // Nothing happens when the controller reports this position as a section header.
        if(!Application.navigationController.isSectionHeader(position))
        { if (listView != null) {
            // listView and drawerLayout are null before onCreateView and setUp respectively; each
            // step is skipped then.
            listView.setItemChecked(position, true);
        }

        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        // With closeDrawer false only the row is checked. The controller hears of the selection
        // only when closeDrawer is true, and it is passed false.
        if (closeDrawer) {
        	Application.navigationController.selectItem(position, false);
        }
    }}

   @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button to open or close the drawer; any other item falls
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
