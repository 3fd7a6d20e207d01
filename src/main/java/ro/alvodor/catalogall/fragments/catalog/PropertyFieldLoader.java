/*
 * Loads the data PropertyFieldEditFragment needs and applies it to that fragment. load reads the
 * parameter map built by the fragment's loadContent. It fetches the stored field when a
 * "propertyFieldId" key is present, and all lists of values when "listsOfValuesLoaded" is false,
 * using the fragment's DAOs. notifyFinished fills the list-of-values spinner before calling
 * populateForm, and populateForm relies on that order to preselect the field's list.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.FieldOption;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;

class PropertyFieldLoader
    extends ContentLoader
{
    final PropertyFieldEditFragment owner;
    /**
     * The index from the fragment's arguments, -1 when none was given; used only when a stored
     * field has no index of its own.
     */
    final int propertyIndex;

    PropertyFieldLoader( PropertyFieldEditFragment owner, int propertyIndex )
    {
        super(Optional.absent());
        this.owner = owner;
        this.propertyIndex = propertyIndex;
    }

    @Override
    public Map load( Activity activity, Map params )
    {
        Map results = new HashMap();

        try
        {
            // The key is present only for a stored field.
            if( params.containsKey("propertyFieldId") )
            {
                results.put("propertyField",
                            owner.propertyFieldRepository.findById((String)params.get("propertyFieldId")));
            }
            // The Boolean is unboxed; the lists are fetched only when the fragment does not hold
            // them yet.
            if( params.containsKey("listsOfValuesLoaded") && (Boolean)params.get("listsOfValuesLoaded") == false )
            {
                results.put("listsOfValues", owner.listsOfValuesRepository.findAllWithFields(Optional.absent(), new String[0]));
            }
        }
        catch( PersistenceException ex )
        {
            Log.e(PropertyFieldEditFragment.LOG_TAG,
                  "Cannot find property fields: " + ex.getLocalizedMessage());

            // Any failure discards every result, including any already fetched, and reaches
            // notifyFinished as FAILED.
            throw new IllegalStateException(ex);
        }
        catch( IllegalStateException ex )
        {
            Log.e(PropertyFieldEditFragment.LOG_TAG,
                  "Cannot find property fields: " + ex.getLocalizedMessage());

            // Rethrown unchanged after logging.
            throw ex;
        }

        return results;
    }

    @Override
    public void notifyFinished( Activity activity, ContentLoadingResultStatus status, Map results )
    {
        switch( status )
        {
        // Only SUCCESS and FAILED are handled; for any other status the form is left untouched.
        case SUCCESS:
            // View work is done only while an activity is present.
            if( activity != null && results.containsKey("listsOfValues") )
            {
                owner.listsOfValues = (List)results.get("listsOfValues");

                // Each list becomes one option labelled with its name and carrying its id, and
                // keeps its position from the fetched list.
                FieldOption[] fieldOptions = new FieldOption[owner.listsOfValues.size()];
                int size = owner.listsOfValues.size();

                for( int i = 0; i < size; i++ )
                {
                    ListOfValues listOfValues = (ListOfValues)owner.listsOfValues.get(i);
                    fieldOptions[i] = new FieldOption(listOfValues.getListName(), listOfValues.getId());
                }

                ArrayAdapter<FieldOption> adapter =
                    new  ArrayAdapter<FieldOption> (activity,
                                                    android.R.layout.simple_spinner_dropdown_item,
                                                    fieldOptions);

                // Installed before populateForm runs below, so its preselection loop can see the
                // options.
                owner.listOfValuesSpinner.setAdapter(adapter);
            }

            if( activity != null && results.containsKey("propertyField") )
            {
                PropertyField prop = (PropertyField)results.get("propertyField");

                // A stored index takes precedence: a field with a null index opened with index 4
                // gets 4, while one with index 2 keeps 2.
                if( prop.getIndex() == null )
                {
                    if( -1 != propertyIndex )
                    {
                        prop.setIndex(propertyIndex);
                    }
                }

                owner.populateForm(prop);
            }
            else
            {
                // Reached for a new field or a null activity. The owner's field is replaced with a
                // fresh blank one.
                owner.propertyField = owner.newPropertyField();
            }
            break;
        case FAILED:
            if( activity != null )
            {
                DialogHelper.showErrorDialog(activity, R.string.dialog_error_propertyFields_cannot_load);
                // With no field to write into, the form cannot be saved, so it is left.
                if( owner.propertyField == null )
                {
                    activity.onBackPressed();
                }
            }
            break;
        }
    }
}
