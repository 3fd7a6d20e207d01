/*
 * Shows a preference screen from an XML resource with two button preferences, each of which opens
 * a catalog configuration view and puts it on the back stack through the application's navigation
 * controller. A title is stored in the arguments by newInstance and handed to the host activity,
 * which must be a Master, on each resume. onCreate must load the preferences before onCreateView
 * binds the listeners, because the listeners are found by key with findPreference.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.controllers.NavigationView;
import ro.alvodor.catalogall.controllers.support.NavigationBuilder;

public class CatalogConfigurationFragment extends PreferenceFragment {

    public static CatalogConfigurationFragment newInstance(String title) {

        Bundle args = new Bundle();
        // The "ARG_TITLE" key must match the one read in onResume; arguments are used so the title
        // is still there when Android recreates the fragment.
        args.putString("ARG_TITLE", title);

        CatalogConfigurationFragment fragment = new CatalogConfigurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        addPreferencesFromResource(R.xml.settings_data_preferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        // The cast assumes the inflated view holds a ListView under android.R.id.list, as the
        // PreferenceFragment layout does.
        if (createdView != null)
            ((ListView) createdView.findViewById(android.R.id.list)).setPadding(0,0,0,0);

        // Runs even when createdView is null, since binding only uses findPreference and never
        // reads the view passed in.
        bindPreferenceListeners(createdView);

        return createdView;
    }

    public void bindPreferenceListeners(View createdView) {

        // Both keys must exist in settings_data_preferences; findPreference returns null for an
        // unknown key, and the listener call would then throw.
        Preference btnDataProps = findPreference("btnConfigDataProperties");
        btnDataProps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return openDataProperties(preference);
            }
        });

        Preference btnDataDisplay = findPreference("btnConfigDataItemDisplay");
        btnDataDisplay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return openDataDisplay(preference);
            }
        });


    }

    @Override
    public void onResume() {
        // The title is set again on every resume, so it comes back when Back returns here from a
        // view opened below.
        super.onResume();
        ((Master) getActivity()).changeTitle(getArguments().getString("ARG_TITLE"), false);
    }

    private boolean openDataProperties(Preference preference) {
        NavigationBuilder builder = new NavigationBuilder(NavigationView.CATALOG_CONFIGURATION_DATA_PROPERTIES);
        // addToBackStack makes Back return to this screen; returning true marks the click as
        // handled.
        Application.navigationController.showView(builder.addToBackStack());
        return true;
    }

    final boolean openDataDisplay(Preference preference) {
        NavigationBuilder builder = new NavigationBuilder(NavigationView.CATALOG_CONFIGURATION_DATA_DISPLAY);
        Application.navigationController.showView(builder.addToBackStack());
        return true;
    }


}
