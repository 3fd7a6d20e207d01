/*
 * Form for creating or editing a Catalog passed in through the fragment arguments. onCreate takes
 * that catalog, or a fresh one, and onCreateView injects the views and fills the form. An existing
 * catalog, one with a non-null id, is bound to the fields, while a new one gets a spinner of
 * templates with a leading "none" entry. Validation requires a name and an item name and rejects
 * names the CatalogStore reports as duplicates. Saving from the action bar reads the form and
 * stores the catalog, then either starts a template import task or, when needed, closes the
 * current database and goes back.
 */
package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Optional;

import java.io.IOException;
import java.util.List;

import ro.alvodor.lib.validation.results.ValidationResult;
import ro.alvodor.lib.validation.FormValidator;
import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.catalog.ModuleDescriptor;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.loaders.TemplateImportComponent;
import ro.alvodor.catalogall.support.CatalogIndexLoader;
import ro.alvodor.validation.ValidatorAdapter;
import ro.alvodor.validation.ViewValidator;

public class CatalogsEditFragment extends TitledFragment implements Validator {

    @InjectView(R.id.txtName)
    EditText txtName;

    @InjectView(R.id.txtItemName)
    EditText txtItemName;

    @InjectView(R.id.txtDescription)
    EditText txtDescription;

    @InjectView(R.id.lblCatalogTemplates)
    TextView lblCatalogTemplates;

    @InjectView(R.id.spCatalogTemplates)
    Spinner spCatalogTemplates;

    /**
     * Rebuilt by populateForm on every onCreateView, so its rules refer to the fields of the
     * current view.
     */
    private FormValidator validator;

    /**
     * Not null after onCreate; its id decides which branch populateForm and saveCatalog take.
     */
    Catalog catalog;

    /**
     * Looked up once in the constructor; used for the duplicate check and for saving.
     */
    CatalogStore catalogRepository;

    static final String TAG = CatalogsEditFragment.class.getName();

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param title Title of the parent.
     * @param catalog catalog to load into the form; a new {@link Catalog} is created when null.
     * @return A instance of this fragment.
     */
    public static CatalogsEditFragment newInstance(String title, Catalog catalog) {

        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        // Serialized into the arguments so onCreate can restore it; a null catalog is stored as is
        // and replaced there.
        args.putSerializable("ARG_CATALOG", catalog);

        CatalogsEditFragment instance = new CatalogsEditFragment();
        instance.setArguments(args);

        return instance;
    }

    public CatalogsEditFragment() {
        // Runs at construction, so Application.catalogDatabase must already exist whenever this
        // fragment is instantiated, including on re-creation.
        catalogRepository = (CatalogStore) Application.catalogDatabase
                .getReference("CATALOGS_REFERENCE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        catalog = (Catalog) getArguments().getSerializable("ARG_CATALOG");
        // A null argument gives a blank Catalog with no id, which the form then treats as new.
        if (catalog == null) {
            catalog = new Catalog();
        }

        // Needed for onCreateOptionsMenu to be called and add the save action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_catalogs_edit,
                container, false);

        // Injection has to come before populateForm, which reads the injected fields.
        ButterKnife.inject(this, rootView);
        populateForm(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * @param view
     */
    private void populateForm(View view) {

        // A saved catalog has an id: its values are bound and the template spinner stays hidden,
        // so only a new catalog can start from a template.
        if (catalog.getId() != null) {
            bindCatalog(catalog);
        } else {

            // Enable templates load select box

            try {
                List<ModuleDescriptor> templates = CatalogIndexLoader.loadIndex();

                // Add "select none"

                ModuleDescriptor selectNone = new ModuleDescriptor();
                selectNone.setName(getString(R.string.select_item_value_none));

                // Placed at index 0 so position 0 means no template, and saveCatalog imports only
                // when the position is above 0. With two templates the spinner holds "none", A and
                // B at positions 0, 1 and 2.
                templates.add(0, selectNone);

                ArrayAdapter<ModuleDescriptor> adapter = new ArrayAdapter<ModuleDescriptor>(
                        getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        templates);

                spCatalogTemplates.setAdapter(adapter);

                lblCatalogTemplates.setVisibility(View.VISIBLE);
                spCatalogTemplates.setVisibility(View.VISIBLE);
            } catch (RuntimeException e) {
                // An unreadable index gives an unmodifiable empty list, so adding "none" fails.
                // The label and spinner are not made visible here; with no adapter the spinner
                // reports position -1, so no template is imported.
                Log.e(TAG, "Cannot list available catalog templates: " + e.getLocalizedMessage(), e);
            }

        }

        // Runs on every branch, including after a failed template listing, so the form is always
        // validated.
        setupValidation();
    }

    /**
     * Setup validation on all fields. Invoked both for a new {@link Catalog} or for an
     * existing one.
     */
    private void setupValidation() {
        this.validator = new FormValidator(getActivity());

        // Configure validation

        validator.addField(txtName).addRule(new ViewValidator("REQUIRED"));
        validator.addField(txtItemName).addRule(new ViewValidator("REQUIRED"));
        // Form-level rule, not tied to one field; it reads the name field itself each time it is
        // evaluated.
        validator.addRule(new ValidatorAdapter("DUPLICATE") {

            @Override
            public ValidationResult defaultResult() {

                // Starts false, so a PersistenceException during the lookup counts as a duplicate
                // and blocks the save.
                boolean isValid = false;

                String catName = txtName.getText().toString().trim();

                try {
                    // Gets the trimmed name, the database name derived from it, and the catalog's
                    // own id, which is null for a new catalog.
                    isValid = !catalogRepository.isDuplicate(catName,
                            Application.catalogDatabase.toValidDatabaseName(catName), catalog.getId());
                } catch (PersistenceException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }

                String duplicateMsg = getString(R.string.catalog_duplicate_name);
                // The message is attached whether or not the rule passes; the first argument is
                // null.
                return new ValidationResult(null, isValid, Optional
                        .of(duplicateMsg));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The save action is added only while the navigation drawer is closed.
        if (!Application.navigationController.isDrawerOpen()) {
            inflater.inflate(R.menu.catalog_edit, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.action_save:
            saveCatalog();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see ro.alvodor.catalogall.components.Validator#isValid()
     */
    @Override
    public boolean isValid() {
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    private void saveCatalog() {

        // On failure the errors are shown and nothing is read or saved.
        if (!validator.validate(true)) {
            validator.showErrors();
            return;
        }

        try {

            int position = spCatalogTemplates.getSelectedItemPosition();
            // Imports only for a new catalog with a real template chosen. Position 0 is the "none"
            // entry, and -1 is what the spinner reports with no adapter or selection.
            boolean importTemplate = ((catalog.getId() == null && position > 0)) ? true
                    : false;

            // Computed before readForm; an existing catalog keeps its stored database name.
            boolean closeCurrentCatalog = Application.catalogDatabase.isCurrentDatabase(
                    catalog.getDatabaseName());

            // readForm derives the database name for a new catalog, so it must run before save.
            readForm();

            // If the save returns absent, no import is attempted and the else branch runs instead.
            Optional<Catalog> saved = (Optional) catalogRepository.save(catalog,
                    importTemplate);

            if (importTemplate && saved.isPresent()) {

                // The import runs as a loading task with the saved catalog and the chosen
                // template. This branch neither closes the current catalog nor leaves the screen.
                TemplateImportComponent importer = new TemplateImportComponent(
                        saved.get(),
                        (ModuleDescriptor) spCatalogTemplates.getSelectedItem(),
                        Optional.absent());

                ContentLoadingTask task = new ContentLoadingTask(getActivity(),
                        importer, true, true);

                task.execute(ContentLoadingTask.EMPTY_ARGUMENTS);

            } else {

                // Close the current database when the edited catalog is the current one
                if (closeCurrentCatalog) {
                    Application.catalogDatabase.closeCatalog();
                }

                // Return to the previous screen
                getActivity().onBackPressed();
            }

        } catch (PersistenceException e) {
            // A save failure keeps the user on the form and shows an error dialog.
            Log.e(TAG, e.getLocalizedMessage(), e);
            DialogHelper.showErrorDialog(getActivity(),
                    R.string.dialog_error_catalog_cannot_save);
        }
    }

    /**
     * Also replaces the fragment's catalog, so a later save writes to the catalog passed here.
     */
    public void bindCatalog(Catalog catalog) {
        txtName.setText(catalog.getCatalogName());
        txtItemName.setText(catalog.getItemName());
        txtDescription.setText(catalog.getCatalogDescription());
        this.catalog = catalog;
    }

    public Catalog readForm() throws PersistenceException {
        // Values are trimmed, matching the trimmed name the duplicate rule checks.
        catalog.setCatalogName(txtName.getText().toString().trim());
        catalog.setItemName(txtItemName.getText().toString().trim());
        catalog.setCatalogDescription(txtDescription.getText().toString().trim());

        // Keep an existing database name, otherwise derive one from the catalog name
        catalog.setDatabaseName(catalog.getDatabaseName() != null ? catalog.getDatabaseName()
                : Application.catalogDatabase.toValidDatabaseName(catalog.getCatalogName()));

        return catalog;
    }
}
