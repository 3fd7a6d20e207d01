package ro.alvodor.catalogall.beans;

import ro.alvodor.catalogall.controllers.NavigationView;

/**
 * A navigation list entry that is either a title or an item. Fields that its type does not use
 * stay null, so callers branch on getType before reading them.
 */
public class NavigationItem {

    /**
     * This title is given by index, not by text, so getTitle returns null.
     */
    public static NavigationItem createTitle(int titleIndex) {
        return new NavigationItem(null, null, titleIndex, null, null, false, NavigationItemType.TITLE);
    }

    public static NavigationItem createTitle(String title) {
        return new NavigationItem(null, null, null, title, null, false, NavigationItemType.TITLE);
    }

    /**
     * Item entries carry no title and no title index.
     */
    public static NavigationItem createItem(NavigationView view, Integer position, Integer count, boolean selected) {
        return new NavigationItem(view, position, null, null, count, selected, NavigationItemType.ITEM);
    }

    private final NavigationView view;
    private final Integer position;
    private final Integer titleIndex;
    private final Integer count;
    private final String title;
    private final NavigationItemType type;
    private boolean selected;

    private NavigationItem(NavigationView view, Integer position, Integer titleIndex, String title, Integer count, boolean selected, NavigationItemType type) {
        this.view = view;
        this.position = position;
        this.count = count;
        this.titleIndex = titleIndex;
        this.title = title;
        this.type = type;
        this.selected = selected;
    }

    public NavigationView getView() {
        return view;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getTitleIndex() {
        return titleIndex;
    }

    public String getTitle() {
        return title;
    }

    public Integer getCount() {
        return count;
    }

    public NavigationItemType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
