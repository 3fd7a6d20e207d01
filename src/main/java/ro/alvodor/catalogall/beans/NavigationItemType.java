/*
 * Kind of a NavigationItem: TITLE comes from the createTitle factories, ITEM from createItem.
 */
package ro.alvodor.catalogall.beans;

public enum NavigationItemType {
    TITLE,
    ITEM;
}
