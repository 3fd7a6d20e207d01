/*
 * Lets the user pick which catalog fields a DataConfig uses as its primary text field, secondary
 * text field and image field, through three spinners. onCreateView inflates the layout, binds the
 * spinners and registers a required rule on the primary spinner. onResume starts a
 * ContentLoadingTask running a PropertyFieldsLoader, which is given this fragment and the three
 * spinners. populateSpinners fills the spinners from textOptions and imageOptions and preselects
 * the entries that match config. The save menu action validates the form, compares each selection
 * with config, saves and starts a DisplayFieldsUpdater task only if something changed, then goes
 * back.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.alvodor.validation.ViewValidator;
import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.lib.validation.FormValidator;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.FieldOption;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;

public class DataConfigEditFragment extends TitledFragment implements Validator
{

    /**
     * Puts the title in the argument bundle under ARG_TITLE, so the framework can recreate the
     * fragment with its no-argument constructor and still have the title.
     */
    public static DataConfigEditFragment newInstance(final String title)
    {
        final Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        final DataConfigEditFragment fragment = new DataConfigEditFragment();
        fragment.setArguments(args);
        return (fragment);
    }

    static final String TAG = DataConfigEditFragment.class.getName();
    private Spinner primarySpinner;
    private Spinner secondarySpinner;
    private Spinner imageSpinner;

    // validation
    private FormValidator validator;

    /**
     * These fields are package-visible and are never assigned in this class. populateSpinners and
     * save dereference config, textOptions and imageOptions without null checks, so all three must
     * be set before either method runs.
     */
    DataConfig config;
    FieldOption[] textOptions;
    FieldOption[] imageOptions;

    public DataConfigEditFragment()
    {

    }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Without this call the framework would not call onCreateOptionsMenu, and the save
            // action would never appear.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            final View fragmentView = inflater.inflate(R.layout.fragment_dataconfig_edit, container, false);
            // Binding the views here ensures the spinners and validator exist before onResume
            // hands the spinners to the loader.
            bindViews(fragmentView);
            return fragmentView;
        }

    private void bindViews(View fragmentView)
    {
        primarySpinner = (Spinner) fragmentView.findViewById(R.id.spPrimaryField);
        secondarySpinner = (Spinner) fragmentView.findViewById(R.id.spSecondaryField);
        imageSpinner = (Spinner) fragmentView.findViewById(R.id.spImageField);

        // Must come after the findViewById calls, because the validator registers the
        // primarySpinner instance.
        setupValidation();
    }

    private void setupValidation()
    {
        validator = new FormValidator(getActivity());
        // Only the primary spinner carries a rule, so the secondary and image spinners may be left
        // at the none entry.
        validator.addField(primarySpinner, getString(R.string.validation_label_dataconfig_primary_field))
                .addRule(new ViewValidator("Primary field REQUIRED"));
    }

        @Override
        public void onResume()
        {
            super.onResume();
            // populate spinners
            PropertyFieldsLoader loader = new PropertyFieldsLoader(this, primarySpinner, secondarySpinner, imageSpinner);
            Map map = new HashMap();
            ContentLoadingTask task = new ContentLoadingTask(getActivity(), loader, true);
            task.execute(map);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            // The save action is inflated only while the navigation drawer is closed.
            if (!Application.navigationController.isDrawerOpen())
            {
                inflater.inflate(R.menu.data_config_edit, menu);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // The save action counts as handled; any other item goes to the superclass, whose
            // result is returned.
            boolean handled = true;
            switch (item.getItemId())
            {
                case R.id.action_save:
                    save();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
            return handled;
        }

    @Override
    public boolean isValid()
    {
        // close keyboard
        KeyboardUtils.hideKeyboard(getActivity());
        return (false);
    }

    /**
     * The primary and secondary spinners share textOptions, so one running index serves both.
     * Entries with a null value still advance the index so that it stays equal to the adapter
     * position. For example, with options [none(null), "title", "author"] and a primary field of
     * "author", the index reaches 2 at the match and the primary spinner selects position 2.
     */
    final void populateSpinners(Spinner primarySpinner, Spinner secondarySpinner, Spinner imageSpinner)
    {
        // populate with text fields
        primarySpinner.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                textOptions));
        secondarySpinner.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                textOptions));

        // populate with image fields
        imageSpinner.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                imageOptions));

        // finally set selection
        int idx = 0;
        // The text loop does not stop at a match, because the primary and secondary fields may sit
        // at different positions. The image loop below stops at its single match.
        for (FieldOption fo : textOptions)
        {
            if (fo.getValue() == null)
            {
                idx++;
            } else
            {
                if (((String) fo.getValue()).equals(config.getPrimaryField()))
                {
                    primarySpinner.setSelection(idx);
                }
                if (((String) fo.getValue()).equals(config.getSecondaryField()))
                {
                    secondarySpinner.setSelection(idx);
                }
                idx++;
            }
        }
        // image field
        idx = 0;
        for (FieldOption fo : imageOptions)
        {
            if (fo.getValue() == null)
            {
                idx++;
            } else
            {
                if (((String) fo.getValue()).equals(config.getImageField()))
                {
                    imageSpinner.setSelection(idx);
                    break;
                }
                idx++;
            }
        }
    }

    private void save()
    {

        boolean configChanged = false;
        // On a failed validation the errors are shown, config is not touched and the fragment
        // stays open.
        if (!validator.validate(true))
        {
            validator.showErrors();
            return;
        }

        // A none selection is detected by comparing the option key with this localized label, not
        // by checking for a null value.
        final String NONE_LABEL = getActivity().getString(R.string.select_item_value_none);
        FieldOption primaryField = (FieldOption) primarySpinner.getSelectedItem();
        FieldOption secondaryField = (FieldOption) secondarySpinner.getSelectedItem();
        FieldOption imageField = (FieldOption) imageSpinner.getSelectedItem();

        // check primary field
        if (config.getPrimaryField() == null)
        {
            config.setPrimaryField((String) primaryField.getValue());
            configChanged = true;
        } else
        {
            if (NONE_LABEL.equals(primaryField.getKey()))
            {
                // remove primary field
                config.setPrimaryField(null);
                configChanged = true;
            } else
            {
                if (((String) primaryField.getValue()).equals(config.getPrimaryField()))
                {
                    // no change
                } else
                {
                    config.setPrimaryField((String) primaryField.getValue());
                    configChanged = true;
                }
            }
        }
        // check secondary field
        if (config.getSecondaryField() == null)
        {
            if (!NONE_LABEL.equals(secondaryField.getKey()))
            {
                // update secondary field
                config.setSecondaryField((String) secondaryField.getValue());
                configChanged = true;
            }
        } else
        {
            if (NONE_LABEL.equals(secondaryField.getKey()))
            {
                config.setSecondaryField(null);
                configChanged = true;
            } else
            {
                if (((String) secondaryField.getValue()).equals(config.getSecondaryField()))
                {
                    // no change
                } else
                {
                    config.setSecondaryField((String) secondaryField.getValue());
                    configChanged = true;
                }

            }
        }
        // check image field
        if (config.getImageField() == null)
        {
            if (!NONE_LABEL.equals(imageField.getKey()))
            {
                // update image field
                config.setImageField((String) imageField.getValue());
                configChanged = true;
            }
        } else
        {
            if (NONE_LABEL.equals(imageField.getKey()))
            {
                config.setImageField(null);
                configChanged = true;
            } else
            {
                if (((String) imageField.getValue()).equals(config.getImageField()))
                {
                    // no change
                } else
                {
                    config.setImageField((String) imageField.getValue());
                    configChanged = true;
                }

            }
        }

        // When nothing changed, nothing is saved or refreshed; the fragment just goes back.
        if (configChanged)
        {
            try
            {
                DataConfigStore dataConfigStore = (DataConfigStore) Application.catalogDatabase.getReference("DATACONFIG_REFERENCE");
                dataConfigStore.save(config);

                // update items
                DisplayFieldsUpdater updater = new DisplayFieldsUpdater(this, config.getPrimaryField(), config.getSecondaryField());
                Map taskParams = Collections.emptyMap();
                ContentLoadingTask task = new ContentLoadingTask(getActivity(), updater, false);
                task.execute(taskParams);
            } catch (PersistenceException ex)
            {
                Log.e(TAG, ex.getLocalizedMessage(), ex);
                DialogHelper.showErrorDialog(getActivity(), R.string.dialog_error_propertyField_cannot_save);
                return;
            }

        }


        // return to previous fragment
        getActivity().onBackPressed();
    }
}
