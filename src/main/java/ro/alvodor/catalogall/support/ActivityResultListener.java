/*
 * Callback for passing an activity's result data to an interested receiver.
 */
package ro.alvodor.catalogall.support;

import android.content.Intent;

/**
 * Listener for activity results.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
