package ro.alvodor.catalogall.adapters2;

/**
 * Two hooks an action reports through; neither carries a result value.
 */
public interface ActionCallback {
    void onStart();

    void onFinish();
}
