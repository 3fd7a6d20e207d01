/*
 * Collects the options of one navigation step for a given NavigationView. The chained setters each
 * record a value and return this same builder, and the getters hand the recorded values to
 * whatever performs the step. Nothing is validated or applied here; the builder only holds state.
 */
package ro.alvodor.catalogall.controllers.support;

import com.google.common.base.Optional;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.controllers.NavigationView;

public class NavigationBuilder {

    private final NavigationView navigationView;

    /**
     * Title and back stack choice stay absent until set; items start as an empty array, never null.
     */
    private Optional<Integer> titleResId = Optional.absent();

    private Optional<String> title = Optional.absent();

    private Optional<Boolean> addToBackStack = Optional.absent();

    private String[] items = {};

    /**
     *
     * @param navigationView
     */
    public NavigationBuilder(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    /**
     *
     * @param titleResId
     * @return
     */
    public NavigationBuilder setTitleRes(int titleResId) {
        this.titleResId = Optional.of(titleResId);
        // The string is resolved at call time from the application context, so
        // Application.appContext must already be set. Later resource changes do not update the
        // stored title.
        this.title =  Optional.of(Application.appContext.getString(titleResId));
        return this;
    }

    /**
     * Shorthand for setAddToBackStack(true).
     */
    public NavigationBuilder addToBackStack() {
        return setAddToBackStack(true);
    }

    /**
     *
     * @param addToBackStack
     * @return
     */
    public NavigationBuilder setAddToBackStack(boolean addToBackStack) {
        // Calling again overwrites the earlier choice; once set, the value cannot go back to
        // absent.
        this.addToBackStack = Optional.of(addToBackStack);
        return this;
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public Optional<String> getTitle() {
        return title;
    }

    public Optional<Boolean> getAddToBackStack() {
        return addToBackStack;
    }

    public String[] getItems() {
        return items;
    }

}
