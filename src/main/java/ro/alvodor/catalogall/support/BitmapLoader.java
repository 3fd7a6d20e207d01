/*
 * Decodes image attachments into Bitmaps, either at full size or subsampled using the width and
 * height stored in the attachment metadata; each decode opens a fresh stream and closes it
 * quietly.
 */
package ro.alvodor.catalogall.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.couchbase.lite.CouchbaseLiteException;
import com.google.common.io.Closeables;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ro.alvodor.catalogall.business.entities.ItemAttachment;

public class BitmapLoader {
    public static void setScaledImage(ItemAttachment attachment, int expectedWidth,
            int expectedHeight, ImageView view) throws CouchbaseLiteException, FileNotFoundException {

        view.setImageBitmap(decodeScaledBitmap(attachment, expectedWidth, expectedHeight));
    }

    public static Bitmap decodeBitmap(ItemAttachment attachment)
            throws CouchbaseLiteException, FileNotFoundException {

        // Full-size decode; BitmapFactory returns null when the stream is not a decodable image.
        InputStream stream = attachment.openStream();
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            Closeables.closeQuietly(stream);
        }
    }

    public static Bitmap decodeScaledBitmap(ItemAttachment attachment, int expectedWidth, int expectedHeight)
            throws CouchbaseLiteException, FileNotFoundException {

        // A missing META_WIDTH or META_HEIGHT entry unboxes null and throws NullPointerException;
        // a zero expected size throws ArithmeticException in the divisions below.
        int imageWidth = (Integer) attachment.getMetadata().get("META_WIDTH");
        int imageHeight = (Integer) attachment.getMetadata().get("META_HEIGHT");

        // Integer division: a 2000x1500 image at 500x500 gives widthRatio min(4, 1500) = 4 and
        // heightRatio min(2000, 3) = 3, so inSampleSize = 3; BitmapFactory treats values below 1
        // as 1.
        int widthRatio = Math.min(imageWidth / expectedWidth, imageHeight);
        int heightRatio = Math.min(imageWidth, imageHeight / expectedHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.min(heightRatio, widthRatio);
        options.inPurgeable = true;

        // Opens a new stream on the attachment for each decode, and closes it after.
        InputStream stream = attachment.openStream();
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            Closeables.closeQuietly(stream);
        }
    }
}
