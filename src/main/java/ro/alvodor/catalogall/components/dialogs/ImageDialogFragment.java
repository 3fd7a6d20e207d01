package ro.alvodor.catalogall.components.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import butterknife.ButterKnife;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import java.io.FileNotFoundException;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.components.ZoomableImageView;
import ro.alvodor.catalogall.support.BitmapLoader;

/**
 * Full-screen image dialog showing one attachment, either given as an entity or resolved from a
 * data item id and an image property id.
 */
public class ImageDialogFragment extends DialogFragment {

    private final static String TAG = ImageDialogFragment.class.getName();

    // PROPERTIES
    // -------------------------------------------------------------------------

    // components
    private ZoomableImageView imageView;

    // entity
    private ItemAttachment entity;

    // INIT METHODS
    // -------------------------------------------------------------------------

    public static ImageDialogFragment newInstance(String idDataItem, String idImageProperty) {
        // create args
        Bundle args = new Bundle();
        args.putString("ARG_DATA_ITEM_ID", idDataItem);
        args.putString("ARG_IMAGE_FIELD_ID", idImageProperty);

        // create instance
        ImageDialogFragment instance = new ImageDialogFragment();
        instance.setArguments(args);

        // return
        return instance;
    }

    /**
     * This path sets no arguments, so it relies on the entity being set; loadBitmap then skips the
     * argument lookup.
     */
    public static ImageDialogFragment newInstanceFromEntity(ItemAttachment attachment) {
        // create instance
        ImageDialogFragment instance = new ImageDialogFragment();
        instance.setEntity(attachment);

        // return
        return instance;
    }

    // LIFE CYCLE
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hide header
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // create layout
        View view = inflater.inflate(R.layout.dialog_image, container, false);

        // create helpers
        this.imageView = ButterKnife.findById(view, R.id.img);

        // create and bind helpers
        Button button = ButterKnife.findById(view, R.id.btnClose);
        button.setOnClickListener(new CloseClickListener(this));

        // return
        return view;
    }

    @Override
    public void onResume() {
        // format dialog size
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // load image
        this.loadImage();

        // super
        super.onResume();
    }

    // MAIN METHODS
    // -------------------------------------------------------------------------

    final void close() {
        this.getDialog().dismiss();
    }

    private void loadImage() {
        try {
            // load image
            Bitmap bitmap = this.loadBitmap();

            // validate
            if (bitmap != null) {
                // update imageView
                this.imageView.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException | CouchbaseLiteException e) {
            // Failures are only logged, and the image view keeps whatever it showed before.
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns null when the dialog has neither entity nor arguments, or when the property is not a
     * map, lacks META_NAME, or has no attachment; throws on database or file errors.
     */
    private Bitmap loadBitmap() throws CouchbaseLiteException, FileNotFoundException {
        // resolve entity from arguments
        if (this.entity == null) {
            // Recreated by the system after newInstanceFromEntity, the dialog has neither the
            // entity nor arguments, so it closes.
            if (this.getArguments() == null) {
                this.close();
                return null;
            }

            // get data item id
            String idDataItem = this.getArguments().getString("ARG_DATA_ITEM_ID");
            String idImageProperty = this.getArguments().getString("ARG_IMAGE_FIELD_ID");

            // get data item dao
            DataItemDao dataItemDao = (DataItemDao)Application.catalogDatabase.getReference("DATAITEM_REFERENCE");

            // get data item with its document
            Pair<DataItem, Document> pair = dataItemDao.findWithRevision(idDataItem);
            Map<String, Object> map = pair.first.getProperties();

            // extract image property
            Object object = map.get(idImageProperty);
            Map<String, Object> imageProperty = null;
            // A missing key or a non-map value leaves imageProperty null, which ends in a null
            // bitmap.
            if (object instanceof Map<?, ?>) {
                imageProperty = (Map<String, Object>)object;
            }

            // create attachment
            if (imageProperty != null && imageProperty.get("META_NAME") != null) {
                // META_NAME is the name used to look up the attachment on the item's document,
                // which is pair.second.
                Attachment attachment = dataItemDao.getAttachment(pair.second, (String) imageProperty.get("META_NAME"));
                if (attachment != null) {
                    // The entity is cached here, so later resumes decode it without reading the
                    // database again.
                    this.entity = ItemAttachment.create(pair.first.getId(), imageProperty, attachment);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        // decode bitmap
        return BitmapLoader.decodeBitmap(this.entity);
    }

    // ENTITY HANDLING
    // -------------------------------------------------------------------------

    public void setEntity(ItemAttachment entity) {
        this.entity = entity;
    }
}
