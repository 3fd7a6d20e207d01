package ro.alvodor.catalogall.fragments.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.couchbase.lite.Attachment;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.lib.validation.FormValidator;
import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.DataConfig;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.business.tools.ValueFormatter;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;
import ro.alvodor.catalogall.components.dynamicFields.DynamicField;
import ro.alvodor.catalogall.components.dynamicFields.DynamicFieldFactory;
import ro.alvodor.catalogall.controllers.AppNotifications;
import ro.alvodor.catalogall.controllers.NavigationView;
import ro.alvodor.catalogall.controllers.support.NavigationBuilder;

/**
 * Edit form for one DataItem. It builds a DynamicField per configured PropertyField, fills them
 * from the item, and on save writes the values back and persists the item together with any
 * changed image attachments.
 */
public class DataItemsEditFragment extends TitledFragment implements Validator {

    private static final String TAG = DataItemsEditFragment.class.getName();

    private final ValueFormatter converter = ValueFormatter.getInstance();
    private       DataItem       dataItem;
    /**
     * Maps field id (String) to DynamicField. It stays null when no property fields are
     * configured, which is why save() and addPropertyField() check for null.
     */
    private       Map            dynamicFields;
    private       FormValidator  saveGuard;
    /**
     * The repositories are not final because save() replaces all three after reopening the
     * database.
     */
    private DataItemDao      dataItemRepo      = (DataItemDao) Application.catalogDatabase
            .getReference("DATAITEM_REFERENCE");
    private PropertyFieldDao propertyFieldRepo = (PropertyFieldDao) Application.catalogDatabase
            .getReference("PROPERTYFIELD_REFERENCE");
    private DataConfigStore  dataConfigRepo    = (DataConfigStore) Application.catalogDatabase
            .getReference("DATACONFIG_REFERENCE");

    @InjectView(R.id.areaContent)
    LinearLayout areaContent;
    @InjectView(R.id.btnAddPropertyField)
    Button       btnAddPropertyField;

    public static DataItemsEditFragment newInstance(String title,
                                                    DataItem dataItem) {
        DataItemsEditFragment fragment = new DataItemsEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_TITLE", title);
        arguments.putSerializable("ARG_DATA_ITEM", dataItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null argument means a new item. It gets an empty properties map so that populateFields
        // and collectDataItem can read and write it.
        dataItem = (DataItem) getArguments().getSerializable("ARG_DATA_ITEM");
        if (dataItem == null) {
            dataItem = new DataItem();
            dataItem.setProperties(new HashMap());
        }

        // Without this, onCreateOptionsMenu is never called and the save action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dataitems_edit, container, false);
        // Views must be injected before bindViews, since the dynamic fields are added into
        // areaContent.
        ButterKnife.inject(DataItemsEditFragment.this, root);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        loadPropertyFields(areaContent);
    }

    private void loadPropertyFields(LinearLayout areaContent) {
        try {
            // load all configured property fields
            Optional<String> catalogOptional = Optional.absent();
            List<PropertyField> fields =
                    propertyFieldRepo.findAllWithFields(catalogOptional, "fieldType", "fieldId",
                            "listOfValuesId");
            // no property fields configured for the catalog
            if (fields.isEmpty()) {
                // With no fields there is nothing to edit and dynamicFields stays null. The
                // warning's click opens the property configuration screen.
                Application.notifications.show(
                        AppNotifications.NotificationId.WARN_DATA_ITEM_NO_PROPERTIES,
                        getActivity(),
                        DataItemsEditFragment.this.getClass(),
                        Optional.of(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Application.navigationController.showView(
                                        new NavigationBuilder(NavigationView.CATALOG_CONFIGURATION_DATA_PROPERTIES)
                                                .addToBackStack());
                            }
                        }),
                        Optional.of(true));
            } else {
                // create the dynamic fields cache
                dynamicFields = new HashMap<String, DynamicField>(fields.size());
                // Fields are keyed by field id. With a duplicate id only the last field stays in
                // the map, though both views remain attached to areaContent.
                for (PropertyField field : fields) {
                    // create the dynamic field
                    DynamicField dynamicField = DynamicFieldFactory.create(field, getActivity());
                    // attach it to the main layout
                    dynamicField.attachView(areaContent);
                    // add it to the fields cache
                    dynamicFields.put(field.getFieldId(), dynamicField);
                }

                // Filling runs only once every field exists, because populateFields walks the
                // whole map without a null check.
                populateFields(dataItem);
            }

        }
        catch (PersistenceException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            DialogHelper.showErrorDialog(
                    getActivity(),
                    R.string.dialog_error_propertyFields_cannot_load);
        }
    }

    @Override
    public void onPause() {
        // clear notifications before closing this fragment
        Application.notifications.dismissForParent(DataItemsEditFragment.this.getClass());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the injected view references; areaContent stays null until the next
        // onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // no menu while the navigation drawer is open
        if (!Application.navigationController.isDrawerOpen()) {
            inflater.inflate(R.menu.data_item_edit, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_save:
                // The item counts as handled whether or not anything was persisted; failures are
                // reported inside save().
                save();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean isValid() {
        KeyboardUtils.hideKeyboard(getActivity());
        return false;
    }

    @OnClick(R.id.btnAddPropertyField)
    void addPropertyField() {
        // create the field fragment edit
        PropertyFieldEditFragment fieldFragment = PropertyFieldEditFragment.newInstance(
                getString(R.string.action_add_propertyField),
                null,
                (dynamicFields == null ? 0 : dynamicFields.size()));
        // push the fragment
        Application.navigationController.showFragment(fieldFragment, true);
    }

    private void save() {
        // With no fields, save does nothing and the screen stays open.
        if (dynamicFields == null || dynamicFields.isEmpty()) {
            // no fields to save
            return;
        }

        // let the guard validate the data first
        if (saveGuard != null && !saveGuard.validate(true)) {
            // Nothing is saved and the screen stays open while the guard's message is shown.
            saveGuard.showErrors();
        } else {
            try {
                DataItem toSave;
                try {
                    // An IllegalStateException here is handled by reopening the database, fetching
                    // all three repositories again and retrying the collect once. A second failure
                    // is not caught here and leaves save().
                    toSave = collectDataItem();
                }
                catch (IllegalStateException e) {
                    // reopen the database and create new references
                    Application.catalogDatabase.reconnectCatalog();
                    dataItemRepo =
                            (DataItemDao) Application.catalogDatabase
                                    .getReference("DATAITEM_REFERENCE");
                    propertyFieldRepo = (PropertyFieldDao) Application.catalogDatabase
                            .getReference("PROPERTYFIELD_REFERENCE");
                    dataConfigRepo = (DataConfigStore) Application.catalogDatabase
                            .getReference("DATACONFIG_REFERENCE");
                    // redo the 'collect' operation
                    toSave = collectDataItem();
                }

                // save attachments (if any)
                ItemAttachment[] attachments = null;
                // Only cached attachments are sent with the item. An empty cache falls back to the
                // plain save.
                if (!toSave.getPropertyCache().isEmpty()) {
                    Collection values = toSave.getPropertyCache().values();
                    attachments =
                            (ItemAttachment[]) values.toArray(new ItemAttachment[values.size()]);
                }
                // persist the data item, with its attachments if any
                if (attachments == null) {
                    dataItemRepo.save(toSave);
                } else {
                    dataItemRepo.saveWithAttachments(toSave, attachments);
                }
            }
            catch (PersistenceException e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                DialogHelper.showErrorDialog(
                        getActivity(),
                        R.string.dialog_error_propertyField_cannot_save);
                // On failure the screen stays open, so the entered values are kept for another
                // attempt.
                return;
            }
            // return back to the items portal
            getActivity().onBackPressed();
        }
    }

    /**
     *  Fill the data fields with data concerning the input data item
     *
     *  @param value    The data item to fill into the form
     *  */
    public void populateFields(DataItem value) {
        for (Object objKey : dynamicFields.keySet()) {
            String key = (String) objKey;
            DynamicField field = (DynamicField) dynamicFields.get(key);
            // special field
            if (PropertyFieldType.IMAGE == field.getFieldType()) {
                // Properties are keyed by the field id, which getLabel returns.
                Map metadata = (Map) value.getProperties().get(field.getLabel());
                ItemAttachment attachment;
                // test if there is any metadata attached to the field reference
                if (metadata == null || metadata.get("META_NAME") == null) {
                    // there is no attachment metadata found; create a void one with only
                    // the item ID set
                    attachment = ItemAttachment.create(value.getId());
                } else {
                    // metadata found; initialize with the exact metadata
                    Attachment storedAttachment =
                            dataItemRepo.findAttachment(value.getId(),
                                    (String) metadata.get("META_NAME"));
                    if (storedAttachment == null) {
                        // no attachment (though metadata was found); create a void one with
                        // only the item ID set
                        attachment = ItemAttachment.create(value.getId());
                    } else {
                        // attachment found; hence full attachment data
                        attachment = ItemAttachment.create(value.getId(), metadata, storedAttachment);
                    }
                }
                field.setValue(attachment);
            }
            // non-special field
            else {
                Object o = value.getProperties().get(field.getLabel());
                // ignore any exception if the value could not be correctly set
                try {
                    field.setValue(o);
                }
                catch (Exception e) {
                }
            }
        }
        // Later collectDataItem calls write into this item.
        this.dataItem = value;
    }

    /**
     * Collect data from the dynamic fields list and place it in the data item instance. If the
     * data view contains attachments, they will also be placed accordingly, in the 'property
     * cache' of the item; they will be copied to the 'properties' list at the future save time.
     *
     * @return The updated data item instance.
     * @throws PersistenceException
     */
    public DataItem collectDataItem() throws PersistenceException {
        // This is read once per collect. The primary and secondary fields are matched against
        // field ids (the map keys), not labels.
        DataConfig config = dataConfigRepo.findFirst();

        // These are cleared first, so an item whose primary or secondary field is no longer in the
        // form ends up null rather than keeping a stale value.
        dataItem.setPrimary(null);
        dataItem.setSecondary(null);
        // apply the new values
        for (Object objKey : dynamicFields.keySet()) {
            String key = (String) objKey;
            DynamicField field = (DynamicField) dynamicFields.get(key);
            if (PropertyFieldType.IMAGE == field.getFieldType()) {
                ItemAttachment itemAttachment = (ItemAttachment) field.getValue();
                // put the uploaded image metadata
                // if a new attachment was selected, or if a new
                // attachment was removed, document as the 'property cache' item
                // as this attachment/lack thereof, is intended to be persisted
                if (itemAttachment != null && itemAttachment.hasContent()) {
                    // Only the metadata goes into properties. The ItemAttachment itself goes to
                    // the property cache only when it was changed or removed, so an unchanged
                    // image is not passed to save again.
                    dataItem.getProperties().put(field.getLabel(), itemAttachment.getMetadata());

                    if (itemAttachment.isModified() || itemAttachment.isAttachmentRemoved()) {
                        dataItem.getPropertyCache().put(field.getLabel(), itemAttachment);
                    }
                } else {
                    // no image found; hence delete the reference
                    dataItem.getProperties().remove(field.getLabel());
                    if (itemAttachment != null && itemAttachment.isAttachmentRemoved()) {
                        dataItem.getPropertyCache().put(field.getLabel(), itemAttachment);
                    }
                }
            }
            else {
                dataItem.getProperties().put(field.getLabel(), field.getValue());

                // apply primary and secondary sign
                if (config.getPrimaryField() != null && config.getPrimaryField().equals(key)) {
                    dataItem.setPrimary(converter.format(field.getValue()));
                }
                if (config.getSecondaryField() != null && config.getSecondaryField().equals(key)) {
                    dataItem.setSecondary(converter.format(field.getValue()));
                }
            }
        }
        // clean the cache
        if (dataItem.getId() !=null) {
            // A new item with a null id has nothing to drop. Otherwise the cached entry for this
            // id is removed before the item is saved.
            Application.cache.getCache().remove(dataItem.getId());
        }

        // This returns the instance the fragment holds, not a copy. A retry in save() collects
        // into it again, and entries placed in the property cache by earlier calls are never
        // cleared here.
        return dataItem;
    }

}
