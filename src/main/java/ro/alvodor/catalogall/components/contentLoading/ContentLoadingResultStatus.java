package ro.alvodor.catalogall.components.contentLoading;

/**
 * Flags for the status of a content loading task.
 */
public enum ContentLoadingResultStatus {

	/** The task completed successfully */
	SUCCESS,
	/** The task encountered an error */
	FAILED,
	/** The task was canceled */
	CANCELED,
	/** No status is available */
	NONE;
}
