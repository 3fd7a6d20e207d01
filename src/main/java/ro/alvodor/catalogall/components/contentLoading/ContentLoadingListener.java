package ro.alvodor.catalogall.components.contentLoading;

/**
 * Listener that only gets informed when {@link ContentLoader}s start and finish their work.
 */
public interface ContentLoadingListener {
	/**
	 * Invoked when the loading operation begins. This is called from the main thread.
	 */
	void onLoadStart();

	/**
	 * Invoked when the loading operation ends.
	 */
	void onLoadEnd();
}
