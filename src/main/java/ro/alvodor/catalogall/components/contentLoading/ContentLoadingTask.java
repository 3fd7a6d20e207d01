package ro.alvodor.catalogall.components.contentLoading;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a ContentLoader off the UI thread: the first Map passed to execute is the loader's input,
 * and the returned Map goes back to the loader on the UI thread together with a status.
 */
public class ContentLoadingTask extends AsyncTask<Map, Object, Map> {

	/** Empty map. Do not modify! */
	public static final Map EMPTY_ARGUMENTS = new HashMap();

	private final Activity activity;
	private final ContentLoader loader;
	private final boolean showProgressBar;
	private final boolean passTask;

	/**
	 * Set on the worker thread in doInBackground, overwritten by onCancelled, and read in finish
	 * on the UI thread; NONE until the task runs.
	 */
	private ContentLoadingResultStatus status;

	/**
	 * Initializes member fields.
	 * @param activity the activity that spawns this task
	 * @param loader the loader that wraps loading code
	 * @param showProgressBar whether the activity is capable of showing a progress bar
	 */
	public ContentLoadingTask(Activity activity, ContentLoader loader, boolean showProgressBar) {
		this(activity, loader, showProgressBar, false);
	}

	/**
	 * Initializes member fields.
	 * @param activity the activity that spawns this task
	 * @param loader the loader that wraps loading code
	 * @param showProgressBar whether the activity is capable of showing a progress bar
	 * @param passTask whether to use the three-argument {@link ContentLoader#loadWithTask(Activity, Map, ContentLoadingTask)}
	 *                 method instead of the two-argument {@link ContentLoader#load(Activity, Map)}
	 */
	public ContentLoadingTask(Activity activity, ContentLoader loader, boolean showProgressBar, boolean passTask) {
		this.activity = activity;
		this.loader = loader;
		this.showProgressBar = showProgressBar;
		this.passTask = passTask;
		this.status = ContentLoadingResultStatus.NONE;
	}

	/**
	 * Delivers "task started" notification to the {@link ContentLoader} and possibly activates the progress bar.
	 */
	@Override
	protected void onPreExecute() {
		if ( activity != null && showProgressBar ) {
			activity.setProgressBarIndeterminateVisibility(true);
		}
		if ( loader != null ) {
			loader.notifyStart(activity);
		}
	}

	/**
	 * Delegates loading code to the {@link ContentLoader}. The first passed argument is handed to
	 * the loader's {@link ContentLoader#load(Activity, Map)} (or {@link ContentLoader#loadWithTask(Activity, Map, ContentLoadingTask)})
	 * method together with the caller activity. The outcome is stored as a {@link ContentLoadingResultStatus} that could
	 * represent successful completion, failure or no loader. In case of {@link ContentLoadingResultStatus#FAILED}
	 * state, the returned {@link Map} object will contain the caught exception object stored under the
	 * "FAILED_EXCEPTION_KEY" key.
	 * @param args a variable number of arguments (only first is used, all others are ignored) to pass further
	 * @return a map containing all data from the loader or the caught exception
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	protected Map doInBackground(Map... args) {
		// When no map is passed, the loader gets an immutable empty map; a null first element is
		// still passed on as null.
		final Map arguments = (args == null || args.length == 0)? Collections.emptyMap() : args[0];
        Map result;
		if ( loader != null ) {
			try {
                // loadWithTask receives this task so the loader can call reportProgress while it
                // runs.
                if ( passTask )
                    result = loader.loadWithTask(activity, arguments, this);
                else
                    result = loader.load(activity, arguments);
				this.status = ContentLoadingResultStatus.SUCCESS;
			} catch (Exception e) {
				this.status = ContentLoadingResultStatus.FAILED;
                result = new HashMap(1);
                result.put("FAILED_EXCEPTION_KEY", e);
			}
		} else {
			// Without a loader, finish only hides the progress bar.
			this.status = ContentLoadingResultStatus.NONE;
            result = Collections.emptyMap();
		}
        return result;
	}

	/**
	 * Public entry to publishProgress for loaders; callable from the worker thread, with values
	 * delivered to onProgressUpdate on the UI thread.
	 */
	public void reportProgress(Object progress) {
		publishProgress(progress);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if ( loader != null )
			loader.onProgress(values);
	}

	/**
	 * Hands the results over to the {@link #finish(Map)} method.
	 * @param result the results from the {@link #doInBackground(java.util.Map[])} operation
	 */
	@Override
	protected void onPostExecute(Map result) {
		finish(result);
	}

	/**
	 * Sets the status to "canceled" and hands over an empty {@link Map} to the {@link #finish(Map) finish} method.
	 * @param result ignored
	 */
	@Override
	protected void onCancelled(Map result) {
		// Whatever doInBackground produced, including a caught exception, is dropped and the
		// status is forced to CANCELED.
		status = ContentLoadingResultStatus.CANCELED;
		finish(Collections.<String,Object>emptyMap());
	}

	/**
	 * Delivers results to the {@link ContentLoader}, cancels the progress bar and notifies the loader
	 * that the task is complete.
	 * @param results data received (or failed) from the {@link ContentLoader}
	 */
	private void finish(Map results) {
		// The loader sees the results before the progress bar is hidden; onTaskComplete always
		// comes last, for every status.
		if ( loader != null ) {
			loader.notifyFinished(activity, status, results);
		}
		if ( activity != null && showProgressBar ) {
			activity.setProgressBarIndeterminateVisibility(false);
		}
		if ( loader != null ) loader.onTaskComplete();
	}
}
