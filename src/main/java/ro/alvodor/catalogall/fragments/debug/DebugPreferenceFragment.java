/*
 * A preference screen of debug actions, loaded from the debug_main XML resource. One action opens
 * the catalog export screen on the back stack; the other deletes the app's data files and main
 * preferences and then ends the process. Preferences are added in onCreate, and their click
 * listeners are attached in onCreateView, which runs later. Each resume sets the host activity's
 * title from the ARG_TITLE argument.
 */
package ro.alvodor.catalogall.fragments.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.controllers.AppPreferences;
import ro.alvodor.catalogall.controllers.NavigationView;
import ro.alvodor.catalogall.controllers.support.NavigationBuilder;

/**
 * Debugging options
 */
public class DebugPreferenceFragment extends PreferenceFragment {
  private static final String TAG = DebugPreferenceFragment.class.getName();
  public static DebugPreferenceFragment newInstance(String title) {
    Bundle args = new Bundle();
    args.putString("ARG_TITLE", title);
    DebugPreferenceFragment fragment = new DebugPreferenceFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preferences must be added here, before bindPreferenceClicks looks them up by key;
    // otherwise findPreference would return null.
    addPreferencesFromResource(R.xml.debug_main);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (view != null) {
      ListView list = (ListView) view.findViewById(android.R.id.list);
      // Removes the list's default padding so the rows reach the edges.
      list.setPadding(0, 0, 0, 0);
    }
    bindPreferenceClicks(view);
    return view;
  }

  public void bindPreferenceClicks(View view) {
    // The keys "btnCatalogExport" and "btnDeleteAll" must match the preference keys in debug_main.
    findPreference("btnCatalogExport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        return openCatalogExport(preference);
      }
    });

    findPreference("btnDeleteAll").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        return clearAllData();
      }
    });
  }

  @Override
  public void onResume() {
    // After the base resume, the title is pushed to the activity, and the cast requires the host
    // to be a Master.
    super.onResume();
    ((Master) getActivity()).changeTitle(getArguments().getString("ARG_TITLE"), false);
  }

  /**
   * Load the catalog export fragment
   */
  private boolean openCatalogExport(Preference preference) {
    Application.navigationController.showView(
        new NavigationBuilder(NavigationView.DEBUG_CATALOGS_EXPORT)
            .addToBackStack());
    // Returning true marks the click as handled.
    return true;
  }

  /**
   * Delete all application data files (except the "lib" folder) and the main preferences,
   * then terminate the process.
   */
  final boolean clearAllData() {
    // Files go first, then the preferences are cleared with a synchronous commit, so both are done
    // before finish and System.exit end the process; the return is reached only if exit does not
    // stop it.
    deleteAppDataFiles();
    SharedPreferences sp = getActivity().getSharedPreferences(AppPreferences.PREFERENCES_KEY, Context.MODE_PRIVATE);
    sp.edit().clear().commit();
    getActivity().finish();
    System.exit(0);
    return true;
  }

  private void deleteAppDataFiles() {
    File cache = getActivity().getCacheDir();
    // The parent of the cache directory is the app's private data directory, the one that holds
    // cache itself.
    File appDir = new File(cache.getParent());
    if (appDir.exists()) {
      String[] children = appDir.list();
      for (String s : children) {
        // Every top-level entry except "lib" is removed, and the log line is written whether or
        // not the deletion succeeded.
        if (!s.equals("lib")) {
          deleteRecursively(new File(appDir, s));
          Log.i(TAG, "File " + appDir.getAbsolutePath() + "/" + s + " deleted");
        }
      }
    }
  }

  /**
   * Deletes depth first: children, then the directory itself, returning File.delete's result. The
   * first child that fails stops the walk and returns false, leaving its remaining siblings and
   * the parent in place; for a plain file only the final delete runs.
   */
  private boolean deleteRecursively(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (String s : children) {
        boolean success = deleteRecursively(new File(dir, s));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }
}
