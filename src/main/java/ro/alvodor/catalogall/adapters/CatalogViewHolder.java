/*
 * Caches a catalog row's child views and the list position it currently shows, kept in the row's
 * tag so recycled views skip repeated lookups.
 */
package ro.alvodor.catalogall.adapters;

import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Holder for catalog item views recycling
 */
public class CatalogViewHolder {

    int position;
    ImageView icon;
    TextView title;
    Switch toggle;
    ImageView menuButton;

    protected CatalogViewHolder() { }
}
