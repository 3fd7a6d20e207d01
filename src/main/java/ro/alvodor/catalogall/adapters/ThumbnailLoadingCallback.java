/*
 * Loads a data item's thumbnail for DataItemsAdapter in two steps. load finds the item and its
 * image attachment and returns a result map. notifyFinished then decodes the bitmap, sets it on
 * the row's ImageView and fills Application.cache. The map carries either an "entityAttachment"
 * entry or a "displayImage" flag that chooses between the placeholder picture and nothing. load
 * stores the item id in a field that notifyFinished reads as the cache key and compares with the
 * view's tag, so load must run before notifyFinished, and DataItemsAdapter creates one instance
 * per request.
 */
package ro.alvodor.catalogall.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.components.contentLoading.ContentLoader;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingResultStatus;
import ro.alvodor.catalogall.support.BitmapLoader;

/**
 * Loads one item's image attachment into a row's ImageView and caches the result under the item
 * id, unless the row was bound to another item meanwhile.
 */
class ThumbnailLoadingCallback extends ContentLoader {
    final DataItemsAdapter adapter;
    private final ImageView imageView;

    /**
     * Started in load and stopped in notifyFinished, only while logCodeTimings is on.
     */
    private Stopwatch timer;

    // cache key
    private String itemId;

	ThumbnailLoadingCallback( DataItemsAdapter adapter, ImageView imageView) {
        super(Optional.absent());
		this.adapter = adapter;
		this.imageView = imageView;
    }

    /**
     * Outcomes: no image field gives displayImage false. A missing item, no META_NAME in the image
     * field's value, or no attachment under that name gives displayImage true, which means the
     * placeholder. A found attachment gives entityAttachment. An IllegalStateException yields an
     * empty map, which notifyFinished treats like displayImage false.
     */
    @Override
    public Map<String, Object> load(final Activity activity, final Map params) {

        if (Application.settings.logCodeTimings) {
            this.timer = Stopwatch.createStarted();
        }

        DataItemDao dataItemDao = (DataItemDao)Application.catalogDatabase.getReference("DATAITEM_REFERENCE");

        Map<String, Object> results = new HashMap<String, Object>();

        try {
            if (adapter.imageField == null) {
                results.put("displayImage", false);
            } else {
                itemId = (String)params.get("sourceDataItemId");
                Pair<DataItem, Document> entity = dataItemDao.findWithRevision(itemId);

                if (entity != null && entity.first != null && entity.second != null) {
                    Object imageObject = entity.first.getProperties().get(adapter.imageField);
                    // The image field's value must be a map holding the attachment name under
                    // META_NAME; any other shape falls through to the placeholder.
                    Map<String, Object> imageFieldValue = (imageObject instanceof Map) ? (Map)imageObject : null;

                    if (imageFieldValue != null && imageFieldValue.get("META_NAME") != null) {
                        Attachment attachmentForField = dataItemDao.getAttachment(entity.second, (String)imageFieldValue.get("META_NAME"));
                        if (attachmentForField == null) {
                            results.put("displayImage", true);
                        } else {
                            // Bundles the item id, the field's value map and the attachment for
                            // notifyFinished to decode.
                            results.put("entityAttachment", ItemAttachment.create(entity.first.getId(), imageFieldValue, attachmentForField));
                        }
                    } else {
                        results.put("displayImage", true);
                    }
                } else {
                    results.put("displayImage", true);
                }
            }
        } catch (IllegalStateException e) {
            Log.e(DataItemsAdapter.TAG, "Cannot load data item properties: " + e.getLocalizedMessage());
            results = Collections.emptyMap();
        }

        return results;
    }

    @Override
    public void notifyFinished(Activity activity, ContentLoadingResultStatus resultStatus, Map results) {
        // A recycled row's view that shows another item by now is left alone, and nothing is
        // cached.
        if (!imageView.getTag().equals(itemId)) {
            return;
        }

        // Statuses other than SUCCESS and FAILED change nothing here.
        switch (resultStatus) {
            case SUCCESS:

                if (results != null && !results.isEmpty() && results.containsKey("entityAttachment")) {
                    ItemAttachment entityAttachment = (ItemAttachment)results.get("entityAttachment");
                    try {
                        // Both target dimensions are list_item_icon_height, and the decoded result
                        // is what gets cached.
                        Bitmap bitmap = BitmapLoader.decodeScaledBitmap(entityAttachment,
                            adapter.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_icon_height),
                            adapter.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_icon_height));
                        imageView.setImageBitmap(bitmap);

                        // The tag check above already returned when itemId was null, so this test
                        // passes whenever it is reached.
                        if (itemId != null) {
                            Application.cache.getCache().put(itemId, bitmap);
                        }
                    } catch (FileNotFoundException | CouchbaseLiteException e) {
                        // A decoding failure shows the placeholder but caches nothing, so the next
                        // bind of this item tries again.
                        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_picture));
                        Log.e(DataItemsAdapter.TAG, e.getLocalizedMessage(), e);
                    }

                } else {

                    // Null results, an empty map or a missing flag count as false, and the view
                    // keeps the blank drawable that loadThumbnail set.
                    boolean displayImage = false;
                    if (results != null && results.get("displayImage") != null) {
                        displayImage = (Boolean)results.get("displayImage");
                    }

                    if (displayImage) {
                        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_picture));

                        if (itemId != null) {
                            // The placeholder is cached as a decoded bitmap, so later binds of an
                            // item without an image hit the cache and start no task.
                            Application.cache.getCache().put(itemId, BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_picture));
                        }
                    }
                }

                break;

            case FAILED:
                // A FAILED result without an exception under this key leaves the view blank.
                Exception exception = (Exception)results.get("FAILED_EXCEPTION_KEY");

                if (exception != null) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_picture));
                    Log.e(DataItemsAdapter.TAG, exception.getLocalizedMessage(), exception);
                }

                break;
        }

        // Elapsed time covers both the background load and this result handling.
        if (Application.settings.logCodeTimings) {
            Log.d(DataItemsAdapter.TAG, String.format("TIMER Image loading took %d ms.", timer.stop().elapsed(TimeUnit.MILLISECONDS)));
        }
    }
}
