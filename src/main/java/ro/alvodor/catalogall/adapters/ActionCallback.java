/*
 * Two hooks, called when an action starts and when it finishes.
 */
package ro.alvodor.catalogall.adapters;

public interface ActionCallback {
    void onStart();

    void onFinish();
}
