/*
 * Shows the main preference screen from an XML resource. Its database cleanup entry runs a
 * CompactDatabasesTask through a ContentLoadingTask. The title passed in the arguments is pushed
 * to the Master activity on each resume, so this fragment must be hosted by that activity.
 */
package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * Package-visible so that CompactDatabasesTask logs under the same tag.
	 */
	static final String LOG_TAG = SettingsFragment.class.getName();

	public static SettingsFragment newInstance(String title) {
		Bundle args = new Bundle();
		args.putString("ARG_TITLE", title);
		SettingsFragment fragment = new SettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings_main);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The parent may return no view, so the padding change is guarded.
		if (view != null) {
			// Remove the list view padding
			((ListView) view.findViewById(android.R.id.list)).setPadding(0, 0, 0, 0);
		}

		setupPreferences(view);

		return view;
	}

	public void setupPreferences(View rootView) {

		// Setup the database cleanup button
		Preference button = findPreference("btnDbCleanup");
		button.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(
							Preference aPreference) {

						// Returning true marks the click as handled.
						return cleanupDatabases(aPreference);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update titles
		((Master) getActivity()).changeTitle(
				getArguments().getString("ARG_TITLE"), false);
	}

	private boolean cleanupDatabases(Preference aPreference) {
		// A new loader and task are created on every click.
		CompactDatabasesTask loader = new CompactDatabasesTask(this);

		// Compaction needs no input, so the parameter map is empty.
		Map<String, Object> params = new HashMap<>();

		ContentLoadingTask task = new ContentLoadingTask(
				getActivity(),
				loader,
				true);

		// Start cleaning up the databases
		task.execute(params);

		// The click is reported as handled once the task has been started.
		return true;
	}

}
