/*
 * Rewrites, in a single DAO call, the display fields of the stored data items from the chosen
 * primary and secondary field ids, run as a ContentLoader task. The fields are fixed at
 * construction, and every outcome is only logged under the host fragment's tag.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.app.Activity;
import android.util.Log;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;

/**
 * Runs a batch update of the display fields on data items from primaryField and secondaryField. The
 * result map is always empty.
 */
class DisplayFieldsUpdater extends ContentLoader {

    final DataConfigEditFragment fragment;

    private final String primaryField;
    private final String secondaryField;

    public DisplayFieldsUpdater(DataConfigEditFragment host, String primaryField, String secondaryField) {
        super(Optional.absent());
        this.fragment = host;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
    }

    @Override
    public Map load(Activity activity, final Map extra) {
        // this is where the batch update runs
        DataItemDao dataItemDao = (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");

        try {

            // The DAO returns the number of changed items, for example 12, which only feeds the
            // debug log line "for 12 items".
            int updated = dataItemDao.updatePrimarySecondary(primaryField, secondaryField);
            Log.d(DataConfigEditFragment.TAG, String.format("Batch update changed display fields for %d items", updated));

        } catch (PersistenceException e) {

            // Persistence and state errors are caught and logged instead of being propagated, so
            // the returned map is the same empty map whether or not the update ran.
            Log.e(DataConfigEditFragment.TAG, "Cannot update display fields for data items: " + e.getLocalizedMessage());
            return Collections.emptyMap();

        } catch (IllegalStateException e) {

            Log.e(DataConfigEditFragment.TAG, "Cannot update display fields for data items: " + e.getLocalizedMessage());
            return Collections.emptyMap();
        }

        return Collections.emptyMap();
    }
}
