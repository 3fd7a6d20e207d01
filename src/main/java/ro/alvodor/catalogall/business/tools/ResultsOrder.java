/*
 * Ascending or descending order for query results, as carried by PageRequest.
 */
package ro.alvodor.catalogall.business.tools;

public enum ResultsOrder {
    ASCENDING,
    DESCENDING;
}
