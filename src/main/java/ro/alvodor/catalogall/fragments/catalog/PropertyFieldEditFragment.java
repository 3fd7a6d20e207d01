/*
 * Edits one property field definition: its id, label, type and, for the two select types, the list
 * of values it uses. The arguments from newInstance decide whether a blank field is built or a
 * stored one is fetched. Each onResume hands the fetch to PropertyFieldLoader, which writes back
 * into this fragment's package-private fields and calls populateForm. Choosing a type shows or
 * hides the list-of-values controls and posts a warning when stored values may not survive the
 * change. Save validates the form, copies it into the entity through readForm, persists it through
 * the DAO and then leaves the screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.lib.validation.results.ValidationResult;
import ro.alvodor.lib.validation.FormValidator;
import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.beans.FieldOption;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.controllers.AppNotifications;
import ro.alvodor.catalogall.support.SpinnerTools;
import ro.alvodor.validation.ValidatorAdapter;
import ro.alvodor.validation.ViewValidator;

import static ro.alvodor.catalogall.business.entities.extra.PropertyFieldType.*;

public class PropertyFieldEditFragment
    extends TitledFragment
    implements Validator
{
    /**
     * Logging tag, also used by PropertyFieldLoader, which is why it is package-private.
     */
    static final String LOG_TAG = PropertyFieldEditFragment.class.getName();

    /**
     * Package-private so PropertyFieldLoader can query through them; loadContent reassigns both on
     * every resume.
     */
    PropertyFieldDao propertyFieldRepository;
    ListOfValuesDao listsOfValuesRepository;

    /**
     * Null until the loader delivers the lists; once it is non-null, loadContent tells the loader
     * not to fetch them again.
     */
    List listsOfValues;

    /**
     * The entity that readForm writes into and save persists; it must be non-null before a save,
     * set either by loadContent for a new field or by populateForm for a stored one.
     */
    PropertyField propertyField;

    EditText fieldIdEditText;
    private EditText labelEditText;
    private Spinner typeSpinner;
    private TextView listOfValuesLabel;
    /**
     * Package-private because PropertyFieldLoader installs this spinner's adapter.
     */
    Spinner listOfValuesSpinner;

    private FormValidator formValidator;

    /**
     * The type the field had when it was loaded, used as the starting point for conversion
     * warnings; it stays null for a new field, so no conversion warning is ever raised for one.
     */
    private PropertyFieldType fieldType;
    /**
     * True while a warning this fragment posted is on screen; the next type selection dismisses it
     * and clears the flag.
     */
    private boolean warningShown;

    /**
     * A null fieldId means a new field. A null index is stored as -1, meaning no index, so
     * newInstance(t, null, null) gives an unindexed new field while newInstance(t, null, 3) gives
     * one with index 3.
     */
    public static PropertyFieldEditFragment newInstance(String title, String fieldId, Integer index)
    {
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        args.putString("ARG_PROPERTY_FIELD_ID", fieldId);
        args.putInt("ARG_PROPERTY_INDEX", index == null ? -1 : index);

        PropertyFieldEditFragment fragment = new PropertyFieldEditFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState )
    {
        View v = inflater.inflate(R.layout.fragment_dataproperties_edit, container, false);

        // Validation is set up here because its rules refer to the views just bound, so binding
        // must finish before any save.
        bindViews(v);

        return v;
    }

    private void bindViews( View v )
    {
        fieldIdEditText = (EditText)v.findViewById(R.id.txtFieldId);
        labelEditText = (EditText)v.findViewById(R.id.txtLabel);
        typeSpinner = (Spinner)v.findViewById(R.id.spType);
        listOfValuesLabel = (TextView)v.findViewById(R.id.lblListOfValues);
        listOfValuesSpinner = (Spinner)v.findViewById(R.id.spListOfValues);

        setupValidation();
    }

    private void setupValidation()
    {
        // Null for a new field; it is passed to the duplicate check together with the typed id.
        final String propertyFieldId = this.getArguments().getString("ARG_PROPERTY_FIELD_ID");

        formValidator = new FormValidator(getActivity());
        formValidator.addField(fieldIdEditText)
                     .addRule(new ViewValidator("REQUIRED"));
        formValidator.addField(labelEditText)
                     .addRule(new ViewValidator("REQUIRED"));
        // A form-level rule not attached to a view; it queries the repository each time the form
        // is validated.
        formValidator.addRule(new ValidatorAdapter("DUPLICATE")
        {
            @Override
            public ValidationResult defaultResult()
            {
                // Starts as false so that a PersistenceException fails the rule and blocks the
                // save with the duplicate message.
                boolean passed = false;
                String fieldId = fieldIdEditText.getText().toString().trim();

                try
                {
                    passed = !propertyFieldRepository.isDuplicateField(fieldId, propertyFieldId);
                }
                catch( PersistenceException ex )
                {
                    Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
                }

                return new ValidationResult(null,
                                            passed,
                                            Optional.of(getString(R.string.propertyField_duplicate_fieldId)));
            }
        });
    }

    @Override
    public void onResume()
    {
        // The DAOs and the load are started before the type adapter below is set, yet populateForm
        // reads that adapter, so it must be in place by the time the loader finishes.
        loadContent();

        // A new adapter holding all nine types is built on every resume; populateForm later trims
        // it for the field being edited.
        List<PropertyFieldType> fieldTypes = buildFieldTypes();
        ArrayAdapter<PropertyFieldType> typeAdapter =
            new ArrayAdapter<PropertyFieldType>(getActivity(),
                                                android.R.layout.simple_spinner_dropdown_item,
                                                fieldTypes);

        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                updateForSelectedType(Optional.of(position));
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
                updateForSelectedType(Optional.absent());
            }
        });
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Dismisses every notification posted with this class as parent, so type warnings do not
        // stay on screen after leaving it.
        Application.notifications.dismissForParent(this.getClass());
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater )
    {
        // The save action is added only while the navigation drawer is closed.
        if( !Application.navigationController.isDrawerOpen() )
        {
            menuInflater.inflate(R.menu.data_property_edit, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        // Save consumes the event; any other item goes to the superclass.
        boolean consumed = true;

        switch( menuItem.getItemId() )
        {
        case R.id.action_save:
            save();
            break;
        default:
            consumed = super.onOptionsItemSelected(menuItem);
            break;
        }

        return consumed;
    }

    @Override
    public boolean isValid()
    {
        // Hides the soft keyboard.
        KeyboardUtils.hideKeyboard(getActivity());

        return false;
    }

    private void updateForSelectedType( Optional<Integer> selection )
    {
        // The previous warning is cleared first, so at most one warning from this fragment is
        // visible at a time.
        if( warningShown )
        {
            Application.notifications.dismissForParent(this.getClass());
            warningShown = false;
        }

        if( selection.isPresent() )
        {
            ArrayAdapter<PropertyFieldType> adapter = (ArrayAdapter<PropertyFieldType>)typeSpinner.getAdapter();
            PropertyFieldType currentType = adapter.getItem(selection.get());

            // Select types need a list of values, so the list controls are shown.
            if( currentType.isOneOf(ONE_SELECT, MULTI_SELECT) )
            {
                listOfValuesLabel.setVisibility(View.VISIBLE);
                listOfValuesSpinner.setVisibility(View.VISIBLE);

                // The count is zero both when no lists exist and when the loader has not yet
                // installed the spinner's adapter.
                if( listOfValuesSpinner.getCount() == 0 )
                {
                    Application.notifications.showWithArgs(AppNotifications.NotificationId.WARN_LIST_OF_VALUES_NOT_DEFINED,
                                                   getActivity(),
                                                   this.getClass(),
                                                   Optional.absent(),
                                                   Optional.of(true),
                                                   new String[]{currentType.toString()});
                    warningShown = true;
                }

                formValidator.addField(listOfValuesSpinner,
                                       getString(R.string.validation_label_listOfValues))
                             .addRule(new ViewValidator("ListOfValues REQUIRED"));

                // Returning here keeps the missing-list warning from being replaced by a
                // conversion warning.
                if( warningShown )
                {
                    return;
                }
            }

            //display warnings if required
            if( fieldType != null && !warningShown )
            {
                // Each branch below sets at most one of these flags, so only one notification is
                // chosen.
                boolean willLoseValue = false;
                boolean mayLoseValue = false;

                // Example: a field loaded as TEXT and switched to NUMBER gets the may-lose warning
                // with arguments (TEXT, NUMBER); switched to DATE_PICKER it gets the will-lose
                // warning. Keeping the same type, or any IMAGE case, raises nothing.
                switch( fieldType )
                {
                case TEXT:
                case MULTILINE_TEXT:
                    if( currentType.isOneOf(NUMBER, RATING) )
                    {
                        warningShown = true;
                        mayLoseValue = true;
                    }
                    else if( currentType.isOneOf(MULTI_SELECT, TIME_PICKER, DATE_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                case NUMBER:
                case RATING:
                    if( currentType.isOneOf(MULTI_SELECT, TIME_PICKER, DATE_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                case ONE_SELECT:
                    if( currentType.isOneOf(NUMBER, RATING) )
                    {
                        warningShown = true;
                        mayLoseValue = true;
                    }
                    else if( currentType.isOneOf(MULTI_SELECT, TIME_PICKER, DATE_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                // A multi-select field changed to any other listed type gets the will-lose
                // warning.
                case MULTI_SELECT:
                    if( currentType.isOneOf(TEXT, MULTILINE_TEXT, NUMBER, RATING, ONE_SELECT,
                                            TIME_PICKER, DATE_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                case TIME_PICKER:
                    if( currentType.isOneOf(NUMBER, RATING, MULTI_SELECT, DATE_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                case DATE_PICKER:
                    if( currentType.isOneOf(NUMBER, RATING, MULTI_SELECT, TIME_PICKER) )
                    {
                        warningShown = true;
                        willLoseValue = true;
                    }
                    break;
                default:
                    break;
                }

                if( warningShown )
                {
                    if( mayLoseValue )
                    {
                        Application.notifications.showWithArgs(AppNotifications.NotificationId.WARN_DATA_PROPERTY_MAY_LOSE_VALUE,
                                                       getActivity(),
                                                       this.getClass(),
                                                       Optional.absent(),
                                                       Optional.of(true),
                                                       new String[]{fieldType.toString(),
                                                                    currentType.toString()});
                    }
                    else if( willLoseValue )
                    {
                        Application.notifications.showWithArgs(AppNotifications.NotificationId.WARN_DATA_PROPERTY_WILL_LOSE_VALUE,
                                                       getActivity(),
                                                       this.getClass(),
                                                       Optional.absent(),
                                                       Optional.of(true),
                                                       new String[]{fieldType.toString(),
                                                                    currentType.toString()});
                    }
                }
            }

            // Non-select types hide the list controls and drop the required-list rule, so a hidden
            // spinner cannot block a save.
            if( !currentType.isOneOf(ONE_SELECT, MULTI_SELECT) )
            {
                listOfValuesLabel.setVisibility(View.GONE);
                listOfValuesSpinner.setVisibility(View.GONE);

                formValidator.removeRule("ListOfValues REQUIRED", true);
            }
        }
    }

    private void save()
    {
        // When validation fails, only the errors are shown and nothing is written.
        if( !formValidator.validate(true) )
        {
            formValidator.showErrors();
        }
        else
        {
            try
            {
                // readForm copies the views into this.propertyField, so that entity must already
                // have been set by loading.
                this.propertyFieldRepository.save(readForm());
            }
            catch( PersistenceException ex )
            {
                Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);

                DialogHelper.showErrorDialog(this.getActivity(),
                                       R.string.dialog_error_propertyField_cannot_save);
                // Returning keeps the user on the form with their input intact.
                return;
            }

            // The screen is left only after a successful write.
            getActivity().onBackPressed();
        }
    }

    public PropertyField newPropertyField()
    {
        // -1 is the marker newInstance stores when no index was given.
        int propertyIndex = this.getArguments().getInt("ARG_PROPERTY_INDEX");
        PropertyField propertyField = new PropertyField();

        if( -1 != propertyIndex )
        {
            propertyField.setIndex(propertyIndex);
        }

        return propertyField;
    }

    public void populateForm( PropertyField propertyField )
    {
        fieldIdEditText.setText(propertyField.getFieldId());
        // The id can be edited only when the field has none yet, so a stored field keeps its id.
        fieldIdEditText.setEnabled(propertyField.getFieldId() == null);

        labelEditText.setText(propertyField.getLabel());
        // The type is selected before the adapter is trimmed. IMAGE is the last entry from
        // buildFieldTypes, so removing it does not shift the positions of the other types.
        SpinnerTools.selectItem(typeSpinner,
                                (ArrayAdapter<PropertyFieldType>)typeSpinner.getAdapter(),
                                propertyField.getType());
        // Remembered as the starting type that updateForSelectedType compares new selections
        // against.
        fieldType = propertyField.getType();

        // Preselects the option whose value equals the stored list reference. This relies on the
        // loader having installed the list adapter first. If nothing matches, the spinner keeps
        // its current selection.
        if( propertyField.getType() == PropertyFieldType.ONE_SELECT ||
            propertyField.getType() == PropertyFieldType.MULTI_SELECT )
        {
            int numItems = listOfValuesSpinner.getAdapter().getCount();

            for( int i = 0; i < numItems; i++ )
            {
                FieldOption option = (FieldOption)listOfValuesSpinner.getItemAtPosition(i);

                if( option.getValue().equals(propertyField.getListOfValues()) )
                {
                    listOfValuesSpinner.setSelection(i);
                    break;
                }
            }
        }

        //only images can have this field type
        if( propertyField.getType() == PropertyFieldType.IMAGE )
        {
            ((ArrayAdapter<PropertyFieldType>)typeSpinner.getAdapter()).clear();
            ((ArrayAdapter<PropertyFieldType>)typeSpinner.getAdapter()).add(PropertyFieldType.IMAGE);
        }
        else
        {
            ((ArrayAdapter<PropertyFieldType>)typeSpinner.getAdapter()).remove(PropertyFieldType.IMAGE);
        }

        // Keeping this instance means readForm updates the same object that was loaded.
        this.propertyField = propertyField;
    }

    public PropertyField readForm()
    {
        // Trimmed the same way as in the duplicate check, so both see the same id: "  color " is
        // saved as "color".
        this.propertyField.setFieldId(fieldIdEditText.getText().toString().trim());
        this.propertyField.setLabel(labelEditText.getText().toString().trim());
        this.propertyField.setType((PropertyFieldType)typeSpinner.getSelectedItem());

        if( propertyField.getType() == PropertyFieldType.ONE_SELECT ||
            propertyField.getType() == PropertyFieldType.MULTI_SELECT )
        {
            // Only select types write a list reference; other types keep whatever reference the
            // entity already had.
            this.propertyField.setListOfValues((String)((FieldOption)listOfValuesSpinner.getSelectedItem()).getValue());
        }

        return propertyField;
    }

    private void loadContent()
    {
        // Both DAOs are looked up by reference key on each resume.
        propertyFieldRepository = (PropertyFieldDao)Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
        listsOfValuesRepository = (ListOfValuesDao)Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");

        final String propertyFieldId =
            this.getArguments().getString("ARG_PROPERTY_FIELD_ID");
        final int propertyIndex = this.getArguments().getInt("ARG_PROPERTY_INDEX");
        PropertyFieldLoader loader = new PropertyFieldLoader(this, propertyIndex);
        Map<String, Object> params = new HashMap<String, Object>();

        // A new field is created here, so no "propertyFieldId" key is sent and the loader fetches
        // no field.
        if( isNewField() )
        {
            propertyField = newPropertyField();
        }
        else
        {
            params.put("propertyFieldId", propertyFieldId);
        }

        // Becomes true after the first successful load, so later resumes skip fetching the lists
        // again.
        params.put("listsOfValuesLoaded", (listsOfValues != null));

        new ContentLoadingTask(getActivity(), loader, true).execute(params);
    }

    private boolean isNewField()
    {
        return this.getArguments().getString("ARG_PROPERTY_FIELD_ID") == null;
    }

    /**
     * The list order is the order shown in the type spinner; IMAGE is last.
     */
    private List buildFieldTypes()
    {
        List<PropertyFieldType> fieldTypes = new ArrayList<PropertyFieldType>();

        fieldTypes.add(PropertyFieldType.TEXT);
        fieldTypes.add(PropertyFieldType.MULTILINE_TEXT);
        fieldTypes.add(PropertyFieldType.NUMBER);
        fieldTypes.add(PropertyFieldType.RATING);
        fieldTypes.add(PropertyFieldType.ONE_SELECT);
        fieldTypes.add(PropertyFieldType.MULTI_SELECT);
        fieldTypes.add(PropertyFieldType.TIME_PICKER);
        fieldTypes.add(PropertyFieldType.DATE_PICKER);
        fieldTypes.add(PropertyFieldType.IMAGE);

        return fieldTypes;
    }
}
