/*
 * Compacts the application database and then the catalog database as a content-loading job started
 * from the settings screen, and tells the user when that fails. load runs the two compactions in
 * order and lets any error leave as an IllegalStateException. notifyFinished receives the final
 * status and, for FAILED, reads the stored exception from the result map to log it and show an
 * error dialog through the owning fragment's activity.
 */
package ro.alvodor.catalogall.fragments;

import android.app.Activity;
import android.util.Log;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;

class CompactDatabasesTask extends ContentLoader {

	/**
	 * Owning settings screen, used only to reach its activity when the error dialog is shown.
	 */
	final SettingsFragment fragment;

	public CompactDatabasesTask(SettingsFragment fragment) {
		super(Optional.absent());
		this.fragment = fragment;
	}

	@Override
	public Map load(
			Activity caller,
			Map params) {

		try {
			// Attempt to compact both databases
			Application.catalogDatabase.compactApplicationDatabase();
			// Runs only if the first compaction returned normally; when it throws, the catalog is
			// not compacted.
			Application.catalogDatabase.compactCatalog();
		} catch (PersistenceException cause) {
			// Write to error log; the task then reports FAILED
			Log.e(SettingsFragment.LOG_TAG,
					"Cannot compact databases: " +
					cause.getLocalizedMessage());
			// Wrapping the checked PersistenceException in an unchecked exception lets it leave
			// load, whose signature declares no checked exceptions.
			throw new IllegalStateException(cause);
		} catch (IllegalStateException cause) {
			// Write to error log; the task then reports FAILED
			Log.e(SettingsFragment.LOG_TAG,
					"Cannot compact databases: " +
					cause.getLocalizedMessage());
			throw cause;
		}

		// Compaction yields no data, so success is reported with an empty map.
		return Collections.emptyMap();
	}

	@Override
	public void notifyFinished(
			Activity caller,
			ContentLoadingResultStatus resultCode,
			Map result) {

		switch (resultCode) {
			case FAILED:
				// The exception is looked up under this key; if it is absent, nothing is logged
				// and no dialog appears.
				Exception cause = (Exception) result.get("FAILED_EXCEPTION_KEY");
				if (cause != null) {
					Log.e(SettingsFragment.LOG_TAG,
							cause.getLocalizedMessage(),
							cause);
					DialogHelper.showErrorDialog(
							fragment.getActivity(),
							R.string.dialog_error_catalogsCleanup_failed);
				}
				break;

			default:
				break;
		}
	}

}
