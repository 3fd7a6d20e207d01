/*
 * Two constants that tell a normal list load apart from a search load.
 */
package ro.alvodor.catalogall.beans;

public enum ListLoadType {
    NORMAL_LOAD,
    SEARCH_LOAD;
}
