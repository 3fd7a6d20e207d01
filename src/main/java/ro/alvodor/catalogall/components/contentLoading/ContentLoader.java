package ro.alvodor.catalogall.components.contentLoading;

import android.app.Activity;

import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import ro.alvodor.catalogall.business.exceptions.LookupException;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;

/**
 * Handler of code that gets executed in background by a {@link ContentLoadingTask}.
 */
public abstract class ContentLoader {

	/**
	 * Must never be null, since notifyStart and notifyFinished call isPresent on it without a
	 * check; pass an absent Optional for no listener.
	 */
	protected final Optional<ContentLoadingListener> listener;

	/**
	 * Associates a listener with this instance.
	 * @param listener listener to be notified when loaders start or stop
	 */
	public ContentLoader(Optional<ContentLoadingListener> listener) {
		this.listener = listener;
	}

	/**
	 * Invoked when the loading operation begins. This is called from the main thread. {@link ContentLoadingListener#onLoadStart()}
	 * is called if the loader has a registered listener.
	 * @param context the activity that triggered the load
	 */
	public void notifyStart(Activity context) {
		if ( this.listener.isPresent() )
			this.listener.get().onLoadStart();
	}

	/**
	 * Handler for the background task that is to be executed. Sub-classes are supposed to take some data
	 * (such as activity or view captions) and return some other data (a map of results). It is called from
	 * a thread other than the UI one so no views should be modified here.
	 * @param context the activity
	 * @param arguments arguments passed to the task
	 * @return results of the operation put into a map
	 */
	public Map load(Activity context, Map arguments) {
		// Returns null by default, so a subclass that overrides neither load method finishes with
		// SUCCESS and null results.
		return null;
	}

	/**
	 * Handler for the background task that is to be executed. Sub-classes are supposed to take some data
	 * (such as activity or view captions) and return some other data (a map of results). It is called from
	 * a thread other than the UI one so no views should be modified here.
	 *
	 * @param context the activity
	 * @param arguments arguments passed to the task
	 * @param task the task running this loader
	 * @return results of the operation put into a map
	 */
	public Map loadWithTask(Activity context, Map arguments, ContentLoadingTask task) throws IOException, JSONException, LookupException, PersistenceException {
		// Checked exceptions thrown here are caught by ContentLoadingTask and reported as FAILED
		// with the exception in the results map.
		return null;
	}

	/**
	 * Receives the values passed to ContentLoadingTask.reportProgress, on the UI thread.
	 */
	public void onProgress(Object... progress) {
		// do nothing by default
	}

	/**
	 * Invoked when the loading operation ends. Receives the status and a {@link java.util.Map}
	 * of the results loaded in background.<br> {@link ContentLoadingListener#onLoadEnd()} is called if
	 * the loader has a registered listener.
	 * @param context the activity that triggered the load
	 * @param status status of the result (success, canceled, failed)
	 * @param results data resulting from the load method
	 */
	public void notifyFinished(Activity context, ContentLoadingResultStatus status, Map results) {
		// Status and results are ignored here; an override that skips super also skips onLoadEnd.
		if ( this.listener.isPresent() )
			this.listener.get().onLoadEnd();
	}

	/**
	 * Runs after notifyFinished and after the progress bar is hidden, for every outcome including
	 * cancel.
	 */
	public void onTaskComplete() {
		// do nothing by default
	}

}
