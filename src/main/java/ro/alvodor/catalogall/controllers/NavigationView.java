/*
 * Maps each screen to a string key, and fromValue turns a key back into its constant. Every
 * constant uses the one-argument constructor, so secondaryValue is always null.
 */
package ro.alvodor.catalogall.controllers;

public enum NavigationView {
    CATALOGS_VIEW("catalogs_view"),
    LISTS_OF_VALUES_VIEW("lists_of_values_view"),

    CATALOG_INFORMATION("catalog_information"),
    CATALOG_DATA("catalog_data"),

    CATALOG_CONFIGURATION("catalog_configuration"),
    CATALOG_CONFIGURATION_DATA_PROPERTIES("catalog_configuration/data_properties"),
    CATALOG_CONFIGURATION_DATA_DISPLAY("catalog_configuration/display_properties"),

    SETTINGS_VIEW("settings_view"),
    HELP_VIEW("help_view"),

    DEBUG_VIEW("debug_view"),
    DEBUG_CATALOGS_EXPORT("debug_view/catalogs_export")
    ;

    private final String value;
    private final String secondaryValue;

    private NavigationView(String value) {
        this(value, null);
    }

    private NavigationView(String value, String secondaryValue) {
        this.value = value;
        this.secondaryValue = secondaryValue;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Linear scan over values(). An unknown key or null returns null rather than throwing, since
     * each constant's value is a non-null literal. Example: "catalog_data" gives CATALOG_DATA.
     */
    public static NavigationView fromValue(String value) {
        NavigationView[] values = NavigationView.values();
        for(NavigationView v : values) {
            if(v.getValue().equals(value)) {
                return v;
            }
        }

        return null;
    }
}
