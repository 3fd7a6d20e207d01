package ro.alvodor.catalogall.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view, zooms it with a pinch (through
 * ZoomGestureListener, which works on the fields below) and drags it with one finger within the
 * bounds the zoom allows.
 */
public class ZoomableImageView extends ImageView {

    // read and written by ZoomGestureListener
    final Matrix matrix = new Matrix();
    final float[] matrixValues = new float[9];
    TouchMode mode = TouchMode.NONE;
    float minScale = 1.0F;
    float maxScale = 3.0F;
    float currentScale = 1.0F;
    float viewWidth;
    float viewHeight;
    // size of the fitted image at scale 1, and the gaps that center it
    float origWidth;
    float origHeight;
    float redundantXSpace;
    float redundantYSpace;
    // the translation stays within [-rightBound, 0] and [-bottomBound, 0]
    float rightBound;
    float bottomBound;

    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /**
     * Scales the image to fit the view, centers it and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        currentScale = 1.0F;
        redundantXSpace = (viewWidth - scale * imageWidth) / 2.0F;
        redundantYSpace = (viewHeight - scale * imageHeight) / 2.0F;
        origWidth = viewWidth - 2.0F * redundantXSpace;
        origHeight = viewHeight - 2.0F * redundantYSpace;
        rightBound = 0.0F;
        bottomBound = 0.0F;

        matrix.setScale(scale, scale);
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            last.set(event.getX(), event.getY());
            mode = TouchMode.DRAG;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == TouchMode.DRAG) {
                drag(event.getX() - last.x, event.getY() - last.y);
                last.set(event.getX(), event.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            mode = TouchMode.NONE;
            break;
        default:
            break;
        }

        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    /**
     * Moves the image by the finger's delta, but only along a direction in which the zoomed image
     * is larger than the view, and never past its edges.
     */
    private void drag(float deltaX, float deltaY) {
        matrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        if (Math.round(origWidth * currentScale) <= viewWidth) {
            deltaX = 0.0F;
        } else if (x + deltaX > 0.0F) {
            deltaX = -x;
        } else if (x + deltaX < -rightBound) {
            deltaX = -(x + rightBound);
        }

        if (Math.round(origHeight * currentScale) <= viewHeight) {
            deltaY = 0.0F;
        } else if (y + deltaY > 0.0F) {
            deltaY = -y;
        } else if (y + deltaY < -bottomBound) {
            deltaY = -(y + bottomBound);
        }

        matrix.postTranslate(deltaX, deltaY);
    }
}
