/*
 * Maps each of the two sort directions to the short string stored in JSON.
 */
package ro.alvodor.catalogall.business.entities.extra;

public enum ListSortDirection {
    ASCENDING("asc"),
    DESCENDING("desc");

    public static ListSortDirection fromValue(String _value) {
        // Matching is exact and case-sensitive: "asc" returns ASCENDING, while "ASC", " asc",
        // blank or null return null.
        if (_value != null && _value.trim().length() != 0) {
            for (ListSortDirection listSort : ListSortDirection.values()) {
                if (listSort.getValue().equals(_value)) {
                    return listSort;
                }
            }
        }
        return null;
    }

    private final String value;

    ListSortDirection(String _value) {
        value = _value;
    }

    public String getValue() {
        return value;
    }
}
