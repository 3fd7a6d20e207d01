/*
 * Stand-in for the Google Mobile Ads AdView (an ad service, not rebuilt): a plain View that a
 * layout can hold; loading an ad shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /** The request of the last loadAd call, or null when none ran. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
