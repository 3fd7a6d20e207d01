/*
 * Fills the host fragment's field choices in two phases joined by a result map with string keys.
 * load reads every property field and the first stored data configuration, then splits the fields
 * into image and non-image option lists, each headed by a "none" entry. notifyFinished copies
 * those lists into the fragment's textOptions and imageOptions, sets its config, and calls
 * populateSpinners with the three spinners given at construction.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.app.Activity;
import android.util.Log;
import android.widget.Spinner;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.FieldOption;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.business.tools.PageRequest;
import ro.alvodor.catalogall.business.tools.ResultsOrder;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;

class PropertyFieldsLoader extends ContentLoader {

    final DataConfigEditFragment fragment;

    private final Spinner primarySpinner;
    private final Spinner secondarySpinner;
    private final Spinner imageSpinner;

    PropertyFieldsLoader(DataConfigEditFragment host, Spinner primarySpinner, Spinner secondarySpinner, Spinner imageSpinner) {
        super(Optional.absent());
        this.fragment = host;
        this.primarySpinner = primarySpinner;
        this.secondarySpinner = secondarySpinner;
        this.imageSpinner = imageSpinner;
    }

    @Override
    public Map load(Activity activity, final Map extra) {
        // this is where data is loaded
        PropertyFieldDao propertyFieldDao = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
        DataConfigStore dataConfigStore = (DataConfigStore) Application.catalogDatabase.getReference("DATACONFIG_REFERENCE");

        List<PropertyField> fields;
        DataConfig dataConfig;
        try {

            // Page 0 sized Integer.MAX_VALUE asks for all fields in one ascending page instead of
            // paging through them.
            PageRequest pageable = new PageRequest(0, Integer.MAX_VALUE, ResultsOrder.ASCENDING);
            fields = propertyFieldDao.findAllWithFields(Optional.of(pageable), "fieldId", "fieldType");
            dataConfig = dataConfigStore.findFirst();

        } catch (PersistenceException e) {

            // An empty map is returned on either failure, and notifyFinished treats an empty map
            // on SUCCESS as nothing to apply.
            Log.e(DataConfigEditFragment.TAG, "Cannot load property fields: " + e.getLocalizedMessage());
            return Collections.emptyMap();

        } catch (IllegalStateException e) {

            Log.e(DataConfigEditFragment.TAG, "Cannot load property fields: " + e.getLocalizedMessage());
            return Collections.emptyMap();
        }

        List<FieldOption> fieldsList = new ArrayList<FieldOption>(),
                imageFieldsList = new ArrayList<FieldOption>();

        // Example: fields A (text), B (image) and C (number) give fieldsList [A, C] and
        // imageFieldsList [B], and after the inserts below [none, A, C] and [none, B].
        for (PropertyField propertyField : fields) {
            FieldOption option = new FieldOption(propertyField.getLabel(), propertyField.getFieldId());
            if (propertyField.getType() == PropertyFieldType.IMAGE)
                imageFieldsList.add(option);
            else
                fieldsList.add(option);
        }

        // The "none" option with a null id goes to index 0 so the first spinner entry selects no
        // field. The label is read through the host fragment's activity, so the fragment must be
        // attached while load runs.
        fieldsList.add(0, new FieldOption(fragment.getActivity().getString(R.string.select_item_value_none), null));
        imageFieldsList.add(0, new FieldOption(fragment.getActivity().getString(R.string.select_item_value_none), null));

        Map results = new HashMap();
        // These keys must match the ones read in notifyFinished, where the presence of
        // "dataConfig" is the test that load got past its error handling.
        results.put("dataConfig", dataConfig);
        results.put("fieldsList", fieldsList);
        results.put("imageFieldsList", imageFieldsList);

        return results;
    }

    @Override
    public void notifyFinished(Activity activity, ContentLoadingResultStatus status, final Map result) {
        // Only SUCCESS and FAILED are handled; any other status leaves the fragment untouched.
        switch (status) {
            case SUCCESS:
                // A null or empty result, such as the empty map from a caught error in load,
                // leaves the spinners as they were.
                if (result == null || result.isEmpty())
                    break;
                if (!result.containsKey("dataConfig"))
                    break;

                @SuppressWarnings("unchecked")
                List<FieldOption> fieldsList = (ArrayList<FieldOption>) result.get("fieldsList"),
                        imageFieldsList = (ArrayList<FieldOption>) result.get("imageFieldsList");

                // Each array is sized to its list, so toArray fills it in place and returns that
                // same array.
                fragment.textOptions = new FieldOption[fieldsList.size()];
                fragment.textOptions = fieldsList.toArray(fragment.textOptions);
                fragment.imageOptions = new FieldOption[imageFieldsList.size()];
                fragment.imageOptions = imageFieldsList.toArray(fragment.imageOptions);

                // All three fragment fields are set before populateSpinners is called, so it works
                // with the values from this load.
                fragment.config = (DataConfig) result.get("dataConfig");
                fragment.populateSpinners(primarySpinner, secondarySpinner, imageSpinner);
                break;
            case FAILED:
                // The exception is logged only when the failed result holds one under
                // "FAILED_EXCEPTION_KEY".
                Exception exception = (Exception) result.get("FAILED_EXCEPTION_KEY");
                if (exception != null)
                    Log.e(DataConfigEditFragment.TAG, exception.getLocalizedMessage(), exception);
                break;
        }
    }
}
