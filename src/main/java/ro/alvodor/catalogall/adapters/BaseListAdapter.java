package ro.alvodor.catalogall.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Abstract base class for list item adapters.
 */
public abstract class BaseListAdapter extends ArrayAdapter {
    /**
     * Passes the row layout resource and backing list straight to ArrayAdapter.
     */
    public BaseListAdapter(Context context, int resourceId, List data) {
        super(context, resourceId, data);
    }
}
