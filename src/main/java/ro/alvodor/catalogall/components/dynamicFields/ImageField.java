/*
 * Shows one image attachment as a form field and, when editable, lets the user replace it from the
 * camera or the gallery, or clear it. attachView builds the layout and stores its preview
 * ImageView. bindEntity then draws the bound attachment's content into that view, scaled to limits
 * taken from two dimension resources. takePhoto and pickFromGallery start an activity through the
 * Master host and register a listener that passes the result to onActivityResult. That method
 * points the attachment at the new URI, records the picture's name and pixel size as metadata, and
 * redraws the preview, while imageSource follows where the shown picture came from.
 */
package ro.alvodor.catalogall.components.dynamicFields;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.activities.Master;
import ro.alvodor.catalogall.business.entities.ItemAttachment;
import ro.alvodor.catalogall.business.entities.PropertyField;
import ro.alvodor.catalogall.components.dynamicFields.tools.FormFields;
import ro.alvodor.catalogall.components.dynamicFields.tools.ImageFieldSource;
import ro.alvodor.catalogall.support.ActivityResultListener;
import ro.alvodor.catalogall.support.BitmapLoader;

/**
 * getValue returns the bound ItemAttachment itself, so changes made here through setUri, clear and
 * metadata are visible to whoever reads the value.
 */
public class ImageField extends BaseDynamicField {

    private static final String logTag = ImageField.class.getName();

    /**
     * File URI of the empty photo file made by createImageFile. It is set before the camera
     * starts, read back in onActivityResult for TAKE_PHOTO, and reset to null by clearImage.
     */
    private Uri imageUri;
    /**
     * Preview control set by whichever builder attachView ran. It stays null until then, which is
     * why clearImage checks it before drawing.
     */
    private ImageView imageView;

    /**
     * Attachment edited in place: bindEntity sets it, the delete action clears it, and
     * onActivityResult changes its URI and metadata.
     */
    ItemAttachment entity;
    /**
     * Passed to FormFields.showImageDialog together with entity when the preview is tapped. It is
     * NONE after clearImage, DATABASE after bindEntity draws stored content, and NEW after a
     * capture or pick.
     */
    ImageFieldSource imageSource;

    /**
     * No layout exists yet during construction, so the clearImage call below only resets imageUri
     * and sets imageSource to NONE.
     */
    public ImageField(PropertyField property, Context context) {
        super(context);
        setProperty(property);
        // Initialize the image URI and image control:
        clearImage();
    }

    @Override
    public void setValue(Object value) {
        // The value is cast to ItemAttachment. Binding stores it and also loads its content into
        // the preview, so attachView should already have run.
        bindEntity((ItemAttachment) value);
    }

    @Override
    public Object getValue() {
        return getEntity();
    }

    /**
     * Adds this view to the specified parent.
     */
    @Override
    public void attachView(ViewGroup parent) {
        // When isReadOnly() is true, the read-only layout is built, without camera, gallery or
        // delete actions. Both builders store their ImageView in imageView, and bindEntity and
        // onActivityResult draw into it, so this must run before them.
        ViewGroup layout = isReadOnly() ? buildReadOnlyLayout(parent) : buildEditableLayout(parent);
        // The builder has already set imageView by the time the layout is added, so code that runs
        // later in setup can draw into it.
        parent.addView(layout);
    }

    //region Builder

    private ViewGroup buildEditableLayout(ViewGroup parent) {
        // The vertical outer layout stacks the row holding the label and the three action icons
        // above the full-width preview.
        LinearLayout layout = FormFields.createLayout(parent);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout controlsSection = new LinearLayout(this.getContext());
        controlsSection.setLayoutParams(FormFields.fullWidthParams);
        controlsSection.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 1 gives the label the row's spare width, which keeps the three icons at their
        // fixed dimension-resource sizes at the right end.
        TextView label = FormFields.createLabel(parent, getProperty(), true);
        ((LinearLayout.LayoutParams) label.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) label.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        ImageView cameraAction = new ImageView(this.getContext());
        cameraAction.setLayoutParams(new ViewGroup.LayoutParams(this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_width), this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_height)));
        cameraAction.setImageResource(R.drawable.ic_action_camera);
        cameraAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        ImageView galleryAction = new ImageView(this.getContext());
        galleryAction.setLayoutParams(new ViewGroup.LayoutParams(this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_width), this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_height_m5)));
        galleryAction.setImageResource(R.drawable.ic_action_collection);
        galleryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });

        ImageView deleteAction = new ImageView(this.getContext());
        deleteAction.setLayoutParams(new ViewGroup.LayoutParams(this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_width_m10), this.getContext().getResources().getDimensionPixelSize(R.dimen.frag_action_item_height_m5)));
        deleteAction.setImageResource(R.drawable.ic_action_discard);
        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment is cleared before the preview, so a later getValue returns the
                // emptied attachment, not the old picture.
                entity.clear();
                clearImage();
            }
        });

        controlsSection.addView(label);
        controlsSection.addView(cameraAction);
        controlsSection.addView(galleryAction);
        controlsSection.addView(deleteAction);

        ImageView imageView = new ImageView(this.getContext());
        imageView.setLayoutParams(FormFields.fullWidthParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This placeholder stays until bindEntity or a capture or pick draws a bitmap; clearImage
        // restores the same drawable.
        imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_action_picture));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormFields.showImageDialog(entity, imageSource);
            }
        });

        layout.addView(controlsSection);
        layout.addView(imageView);

        // Kept so that bindEntity, onActivityResult and clearImage draw into the preview that was
        // just built.
        this.imageView = imageView;
        return layout;
    }

    private ViewGroup buildReadOnlyLayout(ViewGroup parent) {
        // The read-only layout is padded and has no action row: only the label above the preview,
        // which still opens the image dialog when tapped.
        LinearLayout layout = FormFields.createPaddedLayout(parent, true);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView label = FormFields.createLabel(parent, getProperty(), false);

        ImageView imageView = new ImageView(this.getContext());
        imageView.setLayoutParams(FormFields.fullWidthParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_action_picture));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormFields.showImageDialog(entity, imageSource);
            }
        });

        layout.addView(label);
        layout.addView(imageView);

        this.imageView = imageView;
        return layout;
    }

    //endregion

    //region Data Binding

    public void bindEntity(ItemAttachment entity) {
        // The attachment is stored before loading, so getValue returns it even when drawing its
        // content fails below.
        this.entity = entity;
        try {
            if (entity.hasContent()) {
                // Decodes the attachment's content scaled to fit within the maximum width and
                // height dimensions, and sets the result on imageView.
                BitmapLoader.setScaledImage(
                    entity,
                        getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_height),
                        imageView);
                // Reached only when the load above did not throw, so DATABASE means a stored
                // picture is actually on screen.
                imageSource = ImageFieldSource.DATABASE;
            } else {
                // An attachment without content shows the placeholder, and imageSource becomes
                // NONE.
                clearImage();
            }
        } catch (CouchbaseLiteException | FileNotFoundException ex) {
            // A load failure is only logged: the preview keeps what it showed before and
            // imageSource is left unchanged.
            Log.e(logTag, ex.getMessage(), ex);
        }
    }

    /**
     * Returns the attachment bound to this control.
     */
    public ItemAttachment getEntity() {
        return entity;
    }


    //endregion

    //region From Camera

    /**
     * Request code of the camera intent
     */
    final static int TAKE_PHOTO = 1;

    /**
     * Creates an empty .jpg file in the external storage root, named with the current time in
     * milliseconds plus the random part that createTempFile adds. Its URI is saved in imageUri for
     * the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStorageDirectory();
        File image = File.createTempFile(
                imageFileName,  	/* prefix */
                ".jpg",         	/* suffix */
                storageDir      	/* directory */
        );

        // Built as text here, while takePhoto passes Uri.fromFile to the camera; both name the
        // same path, and onActivityResult reads that path back from imageUri.
        imageUri = Uri.parse("file:" + image.getAbsolutePath());
        return image;
    }

    final void takePhoto() {
        // The camera is given a file to write to, so the photo goes to that file and is read from
        // imageUri afterwards, not from the result intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) == null) {
            // No activity can handle the camera intent.
            Toast.makeText(getContext(), this.getContext().getString(R.string.dialog_error_no_camera_intent), Toast.LENGTH_SHORT).show();
        } else {

            // Create the File where the photo should go
            try {
                File photoFile = createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // EXTRA_OUTPUT makes the camera app save the full-size photo into this file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                    // Only a Master host can start the activity and hand back its result; with any
                    // other context no camera is launched.
                    if (getContext() instanceof Master) {
                        ((Master) getContext()).startActivityForResult(takePictureIntent, TAKE_PHOTO);
                        ((Master) getContext()).setResultListener(new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                ImageField.this.onActivityResult(requestCode, resultCode, data);
                            }
                        });
                    }
                }
            } catch (IOException ex) {
                Log.e(logTag, ex.getMessage(), ex);
            }
        }
    }

    //endregion

    //region From Gallery

    /*
     * Request code of the Intent that picks up an image
     */
    final static int SELECT_PHOTO = 100;


    /*
     * Shows the gallery
     */
    final void pickFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");

        if (pickPhoto.resolveActivity(getContext().getPackageManager()) == null) {
            // No activity can handle the pick intent.
            Toast.makeText(getContext(), this.getContext().getString(R.string.dialog_error_no_gallery_intent), Toast.LENGTH_LONG).show();
        } else if (getContext() instanceof Master) {
            ((Master) getContext()).startActivityForResult(pickPhoto, SELECT_PHOTO);
            ((Master) getContext()).setResultListener(new ActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    ImageField.this.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    //endregion

    //region Handle callbacks

    /**
     * Handles the result of the camera or gallery intent.
     *
     * @param requestCode Request code of the intent (camera or gallery)
     * @param resultCode  Result code returned by the intent
     * @param data        Data returned by the intent
     */
    final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes SELECT_PHOTO (100) and TAKE_PHOTO (1) are handled. A gallery result other
        // than RESULT_OK changes nothing.
        switch (requestCode) {
            case SELECT_PHOTO: { // Invoked from gallery
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The picked URI is stored with type image/jpeg whatever the file's real
                        // format.
                        entity.setUri(data.getData(), "image/jpeg");
                        // Metadata is read from the stream of the URI just set, so setUri has to
                        // come first.
                        storeImageMetadata();
                        BitmapLoader.setScaledImage(
                                entity,
                                getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_width),
                                getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_height),
                                imageView);
                        // NEW tells the image dialog that the picture came from a pick or capture,
                        // not from bindEntity.
                        imageSource = ImageFieldSource.NEW;
                    } catch (IOException | CouchbaseLiteException ex) {
                        Log.e(logTag, ex.getMessage(), ex);
                    }
                }
                break;
            }
            case TAKE_PHOTO: { // Invoked from camera
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // imageUri was set by createImageFile before the camera started, and the
                        // camera wrote the photo to that file.
                        entity.setUri(imageUri, "image/jpeg");
                        storeImageMetadata();
                        BitmapLoader.setScaledImage(
                                entity,
                                getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_width),
                                getContext().getResources().getDimensionPixelSize(R.dimen.dyna_field_image_max_height),
                                imageView);
                        imageSource = ImageFieldSource.NEW;
                    } catch (IOException | CouchbaseLiteException ex) {
                        Log.e(logTag, ex.getMessage(), ex);
                    }
                } else {
                    // When cancelled, delete the image file.
                    File imageFile = new File(imageUri.getPath());
                    // The exists check skips files that are already gone; the result of delete is
                    // not checked.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                }
                break;
            }
        }
    }

    //endregion

    /**
     * Extracts the relevant metadata from the loaded picture (name, width, height)
     */
    private void storeImageMetadata() throws CouchbaseLiteException, IOException {
        // With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
        // outHeight without building a bitmap. For example, a 4000x3000 photo gives outWidth 4000
        // and outHeight 3000 with no pixels held in memory.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // try-with-resources closes the attachment stream even when decoding throws.
        try (InputStream stream = entity.openStream()) {
            BitmapFactory.decodeStream(stream, null, bmOptions);
        }
        // META_NAME holds the property's field id, and META_WIDTH and META_HEIGHT hold the full
        // pixel size. If the stream cannot be decoded, outWidth and outHeight are -1.
        entity.getMetadata().put("META_NAME", getProperty().getFieldId());
        entity.getMetadata().put("META_WIDTH", bmOptions.outWidth);
        entity.getMetadata().put("META_HEIGHT", bmOptions.outHeight);
    }

    /**
     * Clears the current image, if present.
     */
    final void clearImage() {
        // imageView is null before attachView runs, for example when the constructor calls this
        // method.
        if (imageView != null) {
            imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_action_picture));
        }
        this.imageUri = null;
        imageSource = ImageFieldSource.NONE;
    }
}
