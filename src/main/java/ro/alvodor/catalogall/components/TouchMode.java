/*
 * Touch states; ZoomGestureListener switches to ZOOM when a pinch starts.
 */
package ro.alvodor.catalogall.components;

enum TouchMode {
    NONE, DRAG, ZOOM;
}
