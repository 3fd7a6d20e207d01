/*
 * Builds a form of property fields for one data item and fills it with that item's saved values.
 * notifyStart switches the views to a loading state, load turns every stored property field
 * definition into a DynamicField, and notifyFinished inflates those fields into the container and
 * sets each from the item's properties, or shows the retry view when no fields came back. The four
 * views change visibility across these steps, and the "renderFields" key links the map load builds
 * to what notifyFinished reads.
 */
package ro.alvodor.catalogall.loaders;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.couchbase.lite.Attachment;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.business.entities.extra.PropertyFieldType;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingListener;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;
import ro.alvodor.catalogall.components.dynamicFields.DynamicField;
import ro.alvodor.catalogall.components.dynamicFields.DynamicFieldFactory;

public class PropertyFormLoader extends ContentLoader {
	private final LayoutInflater inflater;
	private final View contentView;
	private final ViewGroup fieldsContainer;
	private final View loadingView;
	private final View placeholderView;
	private final View retryView;
	/**
	 * Supplies saved values: its properties map is keyed by each field's label, and its id is used
	 * to find image attachments.
	 */
	private final DataItem dataItem;

	private final static String TAG = PropertyFormLoader.class.getName();

	public PropertyFormLoader(final LayoutInflater inflater,
			final View contentView, final ViewGroup fieldsContainer,
			final View loadingView, final View placeholderView,
			final View retryView, final DataItem dataItem,
			Optional<ContentLoadingListener> listener) {
		super(listener);

		this.inflater = inflater;
		this.contentView = contentView;
		this.fieldsContainer = fieldsContainer;
		this.loadingView = loadingView;
		this.placeholderView = placeholderView;
		this.retryView = retryView;
		this.dataItem = dataItem;
	}

	@Override
	public void notifyStart(final Activity activity) {
		super.notifyStart(activity);

		// Content stays hidden and loading plus placeholder stay shown until notifyFinished picks
		// between content and retry.
		this.contentView.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.VISIBLE);
		this.placeholderView.setVisibility(View.VISIBLE);
		this.retryView.setVisibility(View.GONE);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map load(final Activity activity, final Map params) {
		Map returnValue = new HashMap();

		try {
			PropertyFieldDao propertyFieldDao = (PropertyFieldDao) Application.catalogDatabase
					.getReference("PROPERTYFIELD_REFERENCE");
			// Optional.absent() asks for no paging, so all field definitions come back in one
			// list.
			List<PropertyField> fields = propertyFieldDao
					.findAllWithFields(Optional.absent(), "fieldType", "fieldId",
							"listOfValuesId");

			// Check whether the fields are read-only
			boolean fieldsAreReadOnly = false;
			// Read-only defaults to false; a present PARAM_FIELDS_READONLY value must be a Boolean
			// or the cast throws.
			if (params.containsKey("PARAM_FIELDS_READONLY"))
				fieldsAreReadOnly = (Boolean) params
						.get("PARAM_FIELDS_READONLY");

			List<DynamicField> dynamicFields = new ArrayList<DynamicField>(
					fields.size());
			for (PropertyField field : fields) {
				// Fields are built with Application.currentActivity, not with the activity passed
				// to load.
				DynamicField dynamicField = DynamicFieldFactory.create(field,
						Application.currentActivity);
				dynamicField.setReadOnly(fieldsAreReadOnly);
				dynamicFields.add(dynamicField);
			}

			// With no field definitions the map stays without "renderFields", which leads
			// notifyFinished to show the retry view.
			if (dynamicFields != null && !dynamicFields.isEmpty())
				returnValue.put("renderFields", dynamicFields);
		} catch (PersistenceException e) {
			Log.e(TAG, "Cannot find property fields: " + e.getLocalizedMessage());
			returnValue = Collections.emptyMap();
		} catch (IllegalStateException ise) {
			Log.e(TAG, "Cannot find property fields: " + ise.getLocalizedMessage());
			returnValue = Collections.emptyMap();
		}

		return returnValue;
	}

	@Override
	public void notifyFinished(final Activity activity,
			final ContentLoadingResultStatus status, final Map returnValues) {
		@SuppressWarnings("unchecked")
		List<DynamicField> renderFields = null;
		// Only SUCCESS changes the views here; other statuses go straight to the base class call.
		switch (status) {
		case SUCCESS:
			if (returnValues.containsKey("renderFields")) {
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);

				// Display all fields one after another
				fieldsContainer.removeAllViews();

				// Display previously saved values
				DataItemDao dataItemDao = (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
				renderFields = (List<DynamicField>) returnValues
						.get("renderFields");
				// Each field is inflated into the container, which was emptied just above so a
				// repeated finish does not stack duplicate fields, and only then gets its value.
				for (DynamicField dynamicField : renderFields) {
					dynamicField.inflate(inflater, fieldsContainer);

					// get field value
					if (PropertyFieldType.IMAGE == dynamicField.getFieldType()) {
						// An image field stores a metadata map under its label, whose META_NAME
						// entry names the attachment.
						Map imgMeta = (Map) this.dataItem.getProperties().get(dynamicField.getLabel());
						ItemAttachment itemAttachment;

						if (imgMeta != null && imgMeta.get("META_NAME") != null) {
							String attachName = (String) imgMeta.get("META_NAME");
							Attachment attach = dataItemDao.findAttachment(this.dataItem.getId(), attachName);
							// A named attachment that is not found is treated like missing
							// metadata: the field gets an attachment holding only the item id.
							if (attach == null)
								itemAttachment = ItemAttachment.create(this.dataItem.getId());
							else
								itemAttachment = ItemAttachment.create(this.dataItem.getId(), imgMeta, attach);
						}
						else {
							itemAttachment = ItemAttachment.create(this.dataItem.getId());
						}

						dynamicField.setValue(itemAttachment);
					}
					else {
						Object fieldValue = this.dataItem.getProperties().get(dynamicField.getLabel());
						// A value the field rejects is dropped, so the remaining fields still get
						// filled.
						try {
							dynamicField.setValue(fieldValue);
						} catch (Exception e) {
							// Do nothing.
						}
					}
				}
			} else {
				// With no fields the placeholder is swapped for the retry view, while the loading
				// view keeps the visibility notifyStart gave it.
				placeholderView.setVisibility(View.GONE);
				retryView.setVisibility(View.VISIBLE);
			}
		// SUCCESS falls through to here, which only breaks, so the fall-through changes nothing.
		default:
			break;
		}

		super.notifyFinished(activity, status, returnValues);
	}
}
