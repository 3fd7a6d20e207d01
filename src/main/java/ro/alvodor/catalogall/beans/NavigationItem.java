/*
 * Immutable description of one navigation entry, built only through the static factories because
 * the constructor is private. createTitle produces a TITLE entry from either a resource id or a
 * literal string and leaves the other one null. createItem produces an enabled or disabled ITEM
 * tied to a NavigationView, with icon and label resource ids. Callers check getType first to know
 * which getters hold values.
 */
package ro.alvodor.catalogall.beans;

import ro.alvodor.catalogall.controllers.NavigationView;

public class NavigationItem {

    /**
     * This title is given by string resource id, not by text, so getTitle returns null.
     */
    public static NavigationItem createTitle(int titleResId) {
        return new NavigationItem(null, null, titleResId, null, null, false, NavigationItemType.TITLE);
    }

    /**
     * Text variant: getTitleResId returns null, and isEnabled returns false, as for the
     * resource-id title.
     */
    public static NavigationItem createTitle(String title) {
        return new NavigationItem(null, null, null, title, null, false, NavigationItemType.TITLE);
    }

    /**
     * Item entries carry no title and no title resource id.
     */
    public static NavigationItem createItem(NavigationView view, Integer iconResId, Integer labelResId, boolean enabled) {
        return new NavigationItem(view, iconResId, null, null, labelResId, enabled, NavigationItemType.ITEM);
    }

    private final NavigationView view;
    private final Integer iconResId;
    private final Integer titleResId;
    private final Integer labelResId;
    private final String title;
    private final NavigationItemType type;
    private boolean enabled;

    /**
     * Parameter order differs from field order: the title text sits between titleResId and
     * labelResId, so a factory must pass the label fifth.
     */
    private NavigationItem(NavigationView view, Integer iconResId, Integer titleResId, String title, Integer labelResId, boolean enabled, NavigationItemType type) {
        this.view = view;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
        this.titleResId = titleResId;
        this.title = title;
        this.type = type;
        this.enabled = enabled;
    }

    public NavigationView getView() {
        return view;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getLabelResId() {
        return labelResId;
    }

    public NavigationItemType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
