package ro.alvodor.catalogall.loaders;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.catalog.CatalogDocument;
import ro.alvodor.catalogall.business.catalog.ModuleDescriptor;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.exceptions.LookupException;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.support.CatalogIndexLoader;

/**
 * Loads a catalog template content inside the database of a catalog.
 */
public class TemplateImportComponent extends ContentLoader {
    /**
     * Constants
     */
    private static final String TAG = TemplateImportComponent.class.getName();

    /**
     * Instance fields
     */
    private final Catalog catalog;
    private final ModuleDescriptor template;
    private TextView messageView;
    private Button okButton;

    /*
     * Hosting activity
     */
    Activity activity;

    public TemplateImportComponent(Catalog catalog, ModuleDescriptor template, Optional listener) {
        super(listener);
        this.catalog = catalog;
        this.template = template;
    }

    @Override
    public void notifyStart(Activity activity) {
        super.notifyStart(activity);
        // Must be set before showDialog, which builds the dialog from it. getStepMessage also
        // reads it.
        this.activity = activity;

        showDialog();
    }

    /**
     * Imports lists of values, property fields, the configuration and data items, in that order.
     * Progress is reported through the task. Always returns an empty map.
     */
    @Override
    public Map loadWithTask(Activity activity, Map params, ContentLoadingTask task) throws IOException, JSONException, LookupException, PersistenceException {

        // Local DAOs

        ListOfValuesDao lovDao = (ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");

        // ============= Code of the method ============

        /*
         * Step 1
         * Read the JSON document
         */
        task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.READING_TEMPLATE_JSON)));
        JSONObject templateJson = CatalogIndexLoader.loadTemplate(this.template);
        CatalogDocument templateDocument = new CatalogDocument(templateJson);

        /*
         * Step 1.1
         * Lists of values are NOT replaced if the new list has the same name as an older one.
         * The user might still access the older list values but the new import will not alter the old template lists.
         */
        List<String> identifiedDuplicateLists = new ArrayList<String>();
        // Names are checked before anything is saved, so only lists that existed before this
        // import count as duplicates. A duplicate name inside the template itself is not caught
        // here.
        for (int i = 0, size = templateDocument.getListsOfValues().size(); i < size; i++) {
            ListOfValues lov = templateDocument.getListsOfValues().get(i);
            if (lovDao.hasDuplicateName(lov.getListName(), null)) {
                identifiedDuplicateLists.add(lov.getListName());
            }
        }
        // One message per duplicate. Those lists are skipped in step 2, and fields resolve to the
        // existing lists.
        for (String dup : identifiedDuplicateLists) {
            task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.DUPLICATE_LIST_OF_VALUES, dup)));
        }

        // Prepare the Dao set
        PropertyFieldDao propertyDao = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
        DataConfigStore configStore = (DataConfigStore) Application.catalogDatabase.getReference("DATACONFIG_REFERENCE");
        DataItemDao itemsDao = (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
        // Opened after the list-of-values lookups above and before any save below.
        Application.catalogDatabase.openDatabase(catalog.getDatabaseName());

        /*
         * Step 2
         * Create default lists of values from templates
         */
        for (ListOfValues lov : templateDocument.getListsOfValues()) {
            // Add only if the list of values is not a duplicate of an existing one
            if (!identifiedDuplicateLists.contains(lov.getListName())) {
                task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.ADD_LIST_OF_VALUES, lov.getListName())));
                lovDao.save(lov);
            }
        }

        /*
         * Step 3
         * Create data fields, using the List OF Values indexed from the previous step.
         */
        task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.CREATE_DATA_PROPERTIES)));
        List<PropertyField> fields = templateDocument.getPropertyFields();
        // Maps a list name from the template to the stored list id, e.g. "Colors" to "42", so the
        // field is saved with "42". Names that are not found are not cached and are looked up
        // again for each field.
        Map<String, String> listSwapMap = new HashMap<String, String>();
        for (PropertyField field : fields) {
            if (field.getListOfValues() != null) {
                String originalLov = field.getListOfValues();
                if (!listSwapMap.containsKey(originalLov)) {
                    // Find the List of values
                    ListOfValues lov = lovDao.findByName(originalLov);
                    if (lov != null) {
                        listSwapMap.put(lov.getListName(), lov.getId());
                    }
                }
                String id = listSwapMap.get(originalLov);
                if (id == null) {
                    Log.e(TAG, "Cannot identify list of values: " + originalLov);
                    // An unresolved name is cleared, so the field is saved without a list rather
                    // than with a name that is not an id.
                    field.setListOfValues(null);
                } else
                    field.setListOfValues(id);
            }
            propertyDao.save(Optional.of(catalog.getDatabaseName()), field);
        }

        /*
         * Step 4
         * Import configuration object:
         *  overrides any previous value!
         */
        task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.CREATE_DATA_CONFIGURATION)));
        DataConfig config = templateDocument.getConfiguration();
        // Views are created before the lookup and the save that follow.
        configStore.createViews(Optional.of(catalog.getDatabaseName()));
        DataConfig existingConfig = configStore.findFirst(Optional.of(catalog.getDatabaseName()));
        if (existingConfig != null) {
            // The stored object is kept and filled from the template, then saved in its place.
            existingConfig.copyFrom(config);
            config = existingConfig;
        }
        configStore.save(Optional.of(catalog.getDatabaseName()), config);

        /*
         * Step 5
         * Import data items from the template
         */
        List<DataItem> items = templateDocument.getData();
        // The count message is skipped for an empty template; e.g. 12 items pass "12" as the
        // argument.
        if (!items.isEmpty())
            task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.IMPORT_DATA_ITEMS, String.valueOf(items.size()))));

        for (DataItem item : items) {
            itemsDao.save(Optional.of(catalog.getDatabaseName()), item);
        }

        /*
         * Final step
         * Notify import finished.
         */
        task.reportProgress(new ImportMessage(this, this.getStepMessage(ImportStep.IMPORT_FINISHED), true));

        // Callers get no result data; completion is signalled by the done message.
        return Collections.emptyMap();
    }

    /**
     * The task notifies us asynchronously regarding import messages using AsyncTask callback
     */
    @Override
    public void onProgress(Object... values) {
        // Relies on notifyStart having built the dialog. Texts are appended, and each starts with
        // a newline from getStepMessage, giving one line per step.
        for (Object value : values) {
            ImportMessage message = (ImportMessage) value;
            messageView.setText(messageView.getText() + message.text);

            // Enable the Ok button at the end of the import
            if (message.done)
                okButton.setEnabled(true);
        }

    }

    /**
     * Runs for every outcome, so a failed import also lets the user close the dialog.
     */
    @Override
    public void onTaskComplete() {
        okButton.setEnabled(true);
    }


    /*
     * Helper methods
     */
    private void showDialog() {
        /*
         * The loading status is printed in a non cancelable dialog, so the user cannot
         * quit the form before the import is finished.
         */
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_wait_loading_generic_title))
                .setMessage(activity.getString(R.string.dialog_catalog_template_load_intro))
                .setPositiveButton(R.string.dialog_error_btn, null)
                .setCancelable(false)
                .create();
        // Shown before looking up the message view and the button, which do not exist until the
        // dialog is shown.
        dialog.show();

        // Get the message component
        messageView = (TextView) dialog.findViewById(android.R.id.message);
        okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Disabled until the done message arrives or the task ends, so the non-cancelable dialog
        // cannot be closed mid-import.
        okButton.setEnabled(false);
        // Replaces the default handling, so the click dismisses the dialog and then sends the host
        // activity back.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.onBackPressed();
            }
        });
    }

    /**
     * Each message starts with a newline. The arguments fill the format specifiers of the string
     * resource, e.g. ADD_LIST_OF_VALUES with "Colors". Calls without arguments pass an empty
     * array.
     */
    private String getStepMessage(ImportStep step, String... arguments) {
        String message = "";
        switch (step) {
            case READING_TEMPLATE_JSON:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_reading_template_json);
                message = String.format(message, arguments);
                break;
            case DUPLICATE_LIST_OF_VALUES:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_duplicate_list_of_values);
                message = String.format(message, arguments);
                break;
            case ADD_LIST_OF_VALUES:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_add_list_of_values);
                message = String.format(message, arguments);
                break;
            case CREATE_DATA_PROPERTIES:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_create_data_properties);
                message = String.format(message, arguments);
                break;
            case CREATE_DATA_CONFIGURATION:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_create_data_configuration);
                message = String.format(message, arguments);
                break;
            case IMPORT_DATA_ITEMS:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_import_data_items);
                message = String.format(message, arguments);
                break;
            case OPTIMIZE_PERFORMANCE:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_optimize_performance);
                message = String.format(message, arguments);
                break;
            case IMPORT_FINISHED:
                message = "\n" + activity.getString(R.string.dialog_catalog_template_import_finished);
                message = String.format(message, arguments);
                break;
        }
        return message;
    }
}
