/*
 * Handles pinch gestures for a ZoomableImageView by writing straight into that view's fields:
 * scale, pan bounds, image matrix and touch mode. Each onScale step clamps the accumulated scale
 * to the view's min/max and recomputes the pan bounds. It then post-scales the matrix around the
 * view center when the image fits in either direction, or around the pinch focus otherwise. When
 * zooming out, the translation is pulled back inside the bounds.
 */
package ro.alvodor.catalogall.components;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    ZoomGestureListener(ZoomableImageView imageView) {
        super();
        view = imageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamping rescales the step so the matrix lands exactly on the limit: current 2.5, max 3
        // and factor 1.5 give 3.75, which is clamped to 3 with a step of 3/2.5 = 1.2.
        float previousZoomLevel = view.currentScale;
        float scale = detector.getScaleFactor();
        view.currentScale *= scale;

        if (view.currentScale > view.maxScale) {
            view.currentScale = view.maxScale;
            scale = view.maxScale / previousZoomLevel;
        } else if (view.currentScale < view.minScale) {
            view.currentScale = view.minScale;
            scale = view.minScale / previousZoomLevel;
        }
        
        // Largest pan distance: the scaled view size minus the view size, less the scaled blank
        // margins on both sides.
        view.rightBound = view.viewWidth * view.currentScale - view.viewWidth - 2.0F * view.redundantXSpace
                * view.currentScale;
        view.bottomBound = view.viewHeight * view.currentScale - view.viewHeight - 2.0F * view.redundantYSpace
                * view.currentScale;
        
        // when the image fits inside the view in either direction, zoom around the view center
        if ((view.origWidth * view.currentScale <= view.viewWidth)
                || (view.origHeight * view.currentScale <= view.viewHeight)) {
            view.matrix.postScale(scale, scale, view.viewWidth / 2.0F, view.viewHeight / 2.0F);
            if (scale < 1.0F) {
                view.matrix.getValues(view.matrixValues);
                
                float x = view.matrixValues[Matrix.MTRANS_X];
                float y = view.matrixValues[Matrix.MTRANS_Y];
                
                if (scale < 1.0F) {
                    // If the scaled width rounds below the view width, only the vertical
                    // translation is clamped; otherwise only the horizontal one.
                    if (Math.round(view.origWidth * view.currentScale) < view.viewWidth) {
                        if (y < -view.bottomBound)
                            view.matrix.postTranslate(0.0F,
                                    -(y + view.bottomBound));
                        else if (y > 0.0F)
                            view.matrix.postTranslate(0.0F, -y);
                    } else if (x < -view.rightBound) {
                        view.matrix.postTranslate(-(x + view.rightBound), 0.0F);
                    } else if (x > 0.0F) {
                        view.matrix.postTranslate(-x, 0.0F);
                    }
                }
            }
        } else {
            view.matrix.postScale(scale, scale, detector.getFocusX(),
                    detector.getFocusY());

            view.matrix.getValues(view.matrixValues);

            float x = view.matrixValues[Matrix.MTRANS_X];
            float y = view.matrixValues[Matrix.MTRANS_Y];

            // Pulls the translation back within [-rightBound, 0] horizontally and [-bottomBound,
            // 0] vertically.
            if (scale < 1.0F) {
                if (x < -view.rightBound) {
                    view.matrix.postTranslate(-(x + view.rightBound), 0.0F);
                } else if (x > 0.0F) {
                    view.matrix.postTranslate(-x, 0.0F);
                }
                if (y < -view.bottomBound) {
                    view.matrix.postTranslate(0.0F, -(y + view.bottomBound));
                } else if (y > 0.0F) {
                    view.matrix.postTranslate(0.0F, -y);
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Marks the view as zooming; returning true makes the detector go on delivering onScale
        // events for this gesture.
        view.mode = TouchMode.ZOOM;
        return true;
    }

    final ZoomableImageView view;
}
