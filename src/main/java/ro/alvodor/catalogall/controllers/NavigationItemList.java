/*
 * Builds the fixed drawer menu in display order: the catalogs screen, a catalog header title, the
 * three catalog screens, an other title, lists of values, settings and help. A debug entry is
 * appended only when the debug menu setting is on. NavigationController indexes this list by
 * position, so the order here sets what each drawer row opens.
 */
package ro.alvodor.catalogall.controllers;

import java.util.ArrayList;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.NavigationItem;

class NavigationItemList extends ArrayList<NavigationItem> {

    final NavigationController controller;

    NavigationItemList(final NavigationController controller){
        super();
        this.controller = controller;
        add(NavigationItem.createItem(NavigationView.CATALOGS_VIEW, R.drawable.catalog_dg_en_abi, R.string.nav_catalogs, true));
        // This header must stay at index 1, because refreshCatalogItem replaces the item at that
        // index; anything inserted before it would make that method replace the wrong row.
        add(NavigationItem.createTitle(R.string.nav_catalog_none_selected));
        add(NavigationItem.createItem(NavigationView.CATALOG_INFORMATION, R.drawable.info_dg_en_abi, R.string.nav_catalog_information, true));
        add(NavigationItem.createItem(NavigationView.CATALOG_DATA, R.drawable.data_dg_en_abi, R.string.nav_catalog_data, true));
        add(NavigationItem.createItem(NavigationView.CATALOG_CONFIGURATION, R.drawable.ic_action_settings, R.string.nav_catalog_configuration, true));

        add(NavigationItem.createTitle(R.string.nav_other));
        add(NavigationItem.createItem(NavigationView.LISTS_OF_VALUES_VIEW, R.drawable.listofvalues_dg_en_abi, R.string.nav_listsOfValues, true));
        add(NavigationItem.createItem(NavigationView.SETTINGS_VIEW, R.drawable.ic_action_settings, R.string.nav_settings, true));
        add(NavigationItem.createItem(NavigationView.HELP_VIEW, R.drawable.ic_action_help, R.string.nav_help, true));

        // Read once when the list is built, so changing the setting later neither adds nor removes
        // the debug entry.
        if (Application.settings.debugMenu) {
            add(NavigationItem.createItem(NavigationView.DEBUG_VIEW, R.drawable.ic_action_help, R.string.nav_debug, true));
        }
    }
}
